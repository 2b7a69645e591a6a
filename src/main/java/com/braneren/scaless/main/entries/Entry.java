package com.braneren.scaless.main.entries;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.io.Serializable;

/**
 * Base for all entry types. A no-argument instance is a template of default values; an instance
 * built from a cursor is a saved entry, and isTemplate tells the two apart.
 */
public abstract class Entry extends EntryToolkit implements Serializable, Cloneable
{
    private static final long serialVersionUID = -5618339389439640511L;

	//Default text sizes for entry rows (does not apply to templates)
    private static final int[] TEXT_SIZES = {
    	R.dimen.entry_row_large,
    	R.dimen.entry_row_medium,
    	R.dimen.entry_row_small
    };
	
	//No spinners by default (entry class must override if a spinner is desired)
    private static final int[] SPINNER_IDS = new int[0];
    
	//Row text sizes (used to specify a starting size for rows)
    public int TEXT_SIZE_LARGE = 0;
    /**
     * These are indexes into TEXT_SIZES, so valid values are 0 to 2. Any other value from
     * getFirstRowTextSizeId makes updateRowTextStyle throw ArrayIndexOutOfBoundsException.
     */
    public int TEXT_SIZE_MEDIUM = 1;
    public int TEXT_SIZE_SMALL = 2;

	//Fields shared among all entries
    public int entryId = UNDEFINED;
    public int type = ID_WEIGHT;
    public String date = "";
    public String time = "";
    public String note = "";
    
    //Text size of the first row in pixels (set when the row is filled)
    public float rowTextSize = UNDEFINED;

    //Flag used to determine if this is a template of default values or an actual entry
    public boolean isTemplate = true;

    /**
     * Constructor - Initializes an entry template with default values
     */
    public Entry()
    {
    	//Store the matching type for this entry template
    	type = getEntryType();
    }
    
    /**
     * Constructor - Initializes an entry with the values from the provided cursor
     */
    public Entry(Cursor v_cursor)
    {
    	// This runs inside the superclass constructor, before the subclass's own field
    	// initializers. A subclass field with an initializer would overwrite whatever an override
    	// of this method loaded into it.
    	loadValuesFromCursor(v_cursor);
    	
    	//Flag that this is not a template
    	isTemplate = false;
    }

    /**
     * The method is responsible for pulling parameters from the specified cursor and storing their values
     * @param v_cursor
     */
    protected void loadValuesFromCursor(Cursor v_cursor)
    {
    	//General values
    	entryId = v_cursor.getInt(DbCol.E_ID);
    	// EntryToolkit.getEntry(Cursor) also reads the type from DbCol.E_TYPE, so the two must
    	// change together.
    	date = v_cursor.getString(DbCol.E_DATE);
    	time = v_cursor.getString(DbCol.E_TIME);
    	type = v_cursor.getInt(DbCol.E_TYPE);
    	note = v_cursor.getString(DbCol.E_NOTE);
    }

    /**
     * This method returns the unique ID associated with this entry object
     * @return
     */
    public int getId()
    {
    	return entryId;
    }
    
    /**
     * This method is responsible for setting the notes for this entry
     * @param v_value
     * @param v_parent
     */
    public void setNote(String v_value, View v_parent)
    {
    	note = v_value;
    	
    	// With a null parent, only the stored note changes. This allows setting it before any view
    	// exists.
    	if(v_parent != null)
    		updateNoteField(v_parent);
    }

    /**
     * This method is responsible for updating the note field in the interface
     * @param v_parent
     */
    public void updateNoteField(View v_parent)
    {
    	// The label and the note field are shown or hidden together, so an empty note leaves no
    	// stray label.
    	boolean vis = Toolkit.valueNotEmpty(note);
    	
    	UIToolkit.setNotGone(v_parent, R.id.entry_note_label, vis);
    	UIToolkit.setNotGone(v_parent, R.id.entry_note, vis);
    	UIToolkit.setText(v_parent, R.id.entry_note, note);
    }

	/**
     * This method is responsible for building a content values object from the values of this entry.
     * It returns the object that is ready to be stored in the database.
     * @param v_context
     * @return
     * @throws EntryException
     */
    public ContentValues getEntryCV(Context v_context) throws EntryException
    {
    	// Templates leave out _id, so only entries loaded from a cursor carry their row id. If
    	// appendEntryCV throws EntryException, no values are returned.
    	ContentValues cv = new ContentValues();

    	//General values
    	if(!isTemplate)
    		cv.put("_id", entryId);

    	cv.put("type", type);
    	cv.put("date", date);
    	cv.put("time", time);
    	cv.put("note", note);
    	
    	//Concrete input values
		appendEntryCV(v_context, cv);
		
		return cv;
    }

    /**
     * This method is responsible for filling a new Entry dialog for this entry
     * @param v_parent
     */
    public void fillNewEntryView(View v_parent)
    {
    	// The new-entry dialog uses the large icon and the template form of the title.
    	setImage(v_parent, false);
    	setTemplateTitle(v_parent);
    }
    
    /**
     * This method is responsible for filling an Entry list row with values from this entry
     * @param v_parent
     */
    public void fillEntryRow(View v_parent, Context v_context)
    {
		// This must run before setRowValues, which applies rowTextSize. Otherwise the row would
		// get the UNDEFINED value (-1) as its pixel size.
		updateRowTextStyle(v_context);    	
		
    	setImage(v_parent, true);
    	setRowTime(v_parent, v_context);
		setRowValues(v_parent, v_context);
		setRowNote(v_parent);
    }

    /**
     * This method is responsible for updating the text size of the first row, based on the size index provided by the entry
     * @param v_context
     */
    private void updateRowTextStyle(Context v_context)
    {
    	Resources res = v_context.getResources();
    	int startIndex = getFirstRowTextSizeId();
    	int textSizeId;

    	textSizeId = TEXT_SIZES[startIndex];
    	// getDimension returns pixels, which is why setRowValues applies the size with
    	// COMPLEX_UNIT_PX.
    	rowTextSize = res.getDimension(textSizeId);
    }

	/**
	 * This method returns the index of the first row text size that an entry object should use when filling in the row.
	 * By default, this is returning the large text size; however, a specific override may be implemented to vary that size if needed.
	 * @return
	 */
	protected int getFirstRowTextSizeId()
	{
		//By default, use the large text size
		return TEXT_SIZE_LARGE;
	}
	
	/**
     * This method is responsible for assigning the appropriate image to the view for this entry
     * @param v_parent
     * @param v_small
     */
    public void setImage(View v_parent, boolean v_small)
    {
    	ImageView image = (ImageView) v_parent.findViewById(R.id.entry_image);
    	// The icon follows the concrete class, not the type field. A cursor row with an unknown
    	// type is built as EntryWeight, so it gets the weight icon even though its type field
    	// keeps the stored value.
    	int id = getEntryType();
    	// An id missing from the adapter map gives position 0, the weight icon.
    	int pos = EntryTypeAdapter.getPositionFromId(id);
    	int res = v_small ? EntryTypeAdapter.ACTIVITY_TYPE_LIST_ICONS[pos] : EntryTypeAdapter.ACTIVITY_TYPE_ICONS[pos];
    	
    	image.setImageResource(res);
    }
    
    /**
     * This method is responsible for assigning the appropriate text to the view for this entry
     * @param v_parent
     */
    public void setTitle(View v_parent)
    {
    	int res = getEntryNameRes(false);
    	UIToolkit.setTextRes(v_parent, R.id.entry_title, res);
    }

    /**
     * This method is responsible for setting the entry title for a template
     * @param v_parent
     */
    private void setTemplateTitle(View v_parent)
    {
    	int res = getEntryNameRes(true);
    	UIToolkit.setTextRes(v_parent, R.id.entry_title, res);
    }
    
	/**
	 * This method is responsible for setting the time text in the row for this entry
	 * @param v_parent
	 * @param v_context
	 */
	private void setRowTime(View v_parent, Context v_context)
	{
    	String formatted = DateToolkit.getFormattedTime(time, v_context);
    	UIToolkit.setText(v_parent, R.id.entry_time, formatted);
	}
	
	/**
	 * This method is responsible for setting the row text values for this entry
	 * @param v_parent
	 * @param v_context
	 */
	protected void setRowValues(View v_parent, Context v_context)
    {
    	//Set the first row text fields
		TextView rowText = (TextView) v_parent.findViewById(R.id.entry_row_1);
		String firstRowText = getFirstRowText(v_context);
		
		rowText.setText(firstRowText);
    	// rowTextSize is already in pixels, so it must not be scaled again as sp.
    	rowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowTextSize);		
		
		//Set the first row image
		int firstRowDrawable = getFirstRowDrawable(v_context);
		ImageView rowImage = (ImageView) v_parent.findViewById(R.id.entry_row_1_icon);
		rowImage.setImageResource(firstRowDrawable);

    	//Set the second row text fields
		rowText = (TextView) v_parent.findViewById(R.id.entry_row_2);
		String secondRowText = getSecondRowText(v_context);
		// A null second-row text hides the row. setText(null) then just leaves it empty.
		UIToolkit.setNotGone(rowText, secondRowText != null);
		rowText.setText(secondRowText);

		//Set the second row image
		int secondRowDrawable = getSecondRowDrawable(v_context);
		rowImage = (ImageView) v_parent.findViewById(R.id.entry_row_2_icon);
		rowImage.setImageResource(secondRowDrawable);
		
    	//Set the second row icon click listener
		View.OnClickListener secondRowClickListener = getSecondRowDrawableClickListener(v_context);
		// A null listener replaces any listener already on this icon.
		rowImage.setOnClickListener(secondRowClickListener);
		
    	//Set the third row text fields (duration and calories)
    	LinearLayout row = (LinearLayout) v_parent.findViewById(R.id.entry_row_3);
		String[] rowTextArr = getThirdRowTexts(v_context);
		TextView rowTextDur = (TextView) v_parent.findViewById(R.id.entry_row_duration);
		TextView rowTextCal = (TextView) v_parent.findViewById(R.id.entry_row_calories);

		//If the row text values are not null, the row will be visible.
		//Otherwise, the row is hidden from view
		UIToolkit.setNotGone(row, rowTextArr != null);
		// A non-null third-row array must hold at least two elements, duration then calories.
		rowTextDur.setText(rowTextArr != null ? rowTextArr[0] : "");
		rowTextCal.setText(rowTextArr != null ? rowTextArr[1] : "");
    }

    /**
     * This method is responsible for setting the final row note for this entry
     * @param v_parent
     */
    private void setRowNote(View v_parent)
    {
		//Set the note for this entry
    	UIToolkit.setNotGone(v_parent, R.id.entry_row_note, Toolkit.valueNotEmpty(note));
    	// The row note uses the same empty check as updateNoteField, so an empty note leaves no
    	// blank line.
    	UIToolkit.setText(v_parent, R.id.entry_row_note, note);
    }
    
    /**
	 * This method is responsible for returning the text that will be displayed in the first row for this entry.
	 * This field is always shown in the row and is derived from entry data.
	 * @param v_context
	 * @return
	 */
	protected abstract String getFirstRowText(Context v_context);

    /**
     * This method is responsible for retrieving the image drawable for the first row of this entry.
     * By default, these drawables are transparent and do not appear in rows.
     * @param v_context
     * @return
     */
    protected int getFirstRowDrawable(Context v_context)
    {
    	//Transparent by default
    	return android.R.color.transparent;
    }
    
    /**
	 * This method is responsible for returning the text that will be displayed in the second Entry row.
	 * By default, this field will be hidden (and can be made visible via a non-null return value).
	 * @param v_context
	 * @return
	 */
	protected String getSecondRowText(Context v_context)
	{
		//Hidden by default
		return null;
	}
	
	/**
     * This method is responsible for retrieving the image drawable for the second row for this entry.
     * By default, this is fully transparent.
     * @param v_context
     * @return
     */
    protected int getSecondRowDrawable(Context v_context)
    {
    	//Transparent by default
    	return android.R.color.transparent;
    }
	
	/**
	 * This method is responsible for returning the OnClickListener object that will be used to represent
	 * any action occurring when the second row icon is clicked.
	 * @param v_context
	 * @return
	 */
	protected View.OnClickListener getSecondRowDrawableClickListener(Context v_context)
	{
		//No listener by default
		return null;
	}
	
    /**
	 * This method is responsible for returning the texts that will be displayed in the third row for this entry.
	 * This field will be hidden by default (unless a non-null return value is provided to force the field visible).
	 * @param v_context
	 * @return
	 */
	protected String[] getThirdRowTexts(Context v_context)
	{
		//Hidden by default
		return null;
	}

	/**
	 * This method is responsible for returning the currently selected spinner item id for the desired spinner
	 * @param v_parent
	 * @param v_spinnerId
	 * @return
	 */
	public int getSelection(View v_parent, int v_spinnerId)
	{
	    // Returns UNDEFINED when the view is missing or is not a Spinner, because the exception is
	    // swallowed.
	    int selection = UNDEFINED;
	
		try
		{
			Spinner spinner = (Spinner) v_parent.findViewById(v_spinnerId);
			// getSelectedItemId returns a long. With no selection it returns Long.MIN_VALUE, whose
			// cast to int is 0, not UNDEFINED. With EntryTypeAdapter the id is the entry type
			// itself.
			selection = (int) spinner.getSelectedItemId();
		}
		catch(Exception ex) { }
		
		return selection;
	}
	
	/**
	 * This method is responsible for updating an input field on a dialog as needed
	 * @param v_parent
	 * @param v_inputId
	 * @param v_input
	 * @param v_moveToNext
	 */
	public void updateInput(View v_parent, int v_inputId, float v_input, boolean v_moveToNext)
	{
		//No inputs by default
	}
	
	/**
	 * This method is responsible for caching the template values
	 * @param v_context
	 */
	public void storeCachedTemplate(Context v_context)
	{
		//Nothing by default
	}
	
	/**
	 * This method is responsible for reapplying cached template values
	 * @param v_context
	 */
	public void restoreCachedTemplate(Context v_context)
	{
		//Nothing by default
	}
	
	/**
	 * This method is responsible for updating CheckBoxes as needed
	 * @param v_parent
	 */
	public void updateCheckboxes(View v_parent)
	{
		//No CheckBoxes by default
	}
	
	/**
	 * This method returns an integer array containing all the spinner resources included in this layout
	 * @return
	 */
	public int[] getSpinnerIds()
	{
		//Empty by default
		return SPINNER_IDS;
	}
}
