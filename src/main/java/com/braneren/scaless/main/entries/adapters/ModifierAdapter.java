/*
 * Spinner adapter backed by two parallel resource arrays: a string array of labels and an integer
 * array of ids at the same indexes. Selections are reported by id through getItemId, and
 * getPositionFromId maps a stored id back to a spinner position. The static helpers resolve an id
 * to its label without building an adapter.
 */
package com.braneren.scaless.main.entries.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.braneren.scaless.R;

public class ModifierAdapter extends ArrayAdapter<String>
{
	/**
	 * ids[i] belongs to the label at position i; it stays empty until loadValues runs.
	 */
	protected int [] ids = new int[0];
	
	public ModifierAdapter(Context context)
	{
		super(context, R.layout.spinner_element);
		setDropDownViewResource(R.layout.spinner_choice);
	}
	
	public ModifierAdapter(int labelsRes, int idsRes, Context context)
	{this(labelsRes, idsRes, context, -1, -1);}
	
	/**
	 * Constructor providing spinner labels and ids from specified arrays. Values are resource IDs.
	 * @param labelsRes @StringArrayRes
	 * @param idsRes @IntegerArrayRes
	 */
	public ModifierAdapter(int labelsRes, int idsRes, Context context, int supportingType)
	{this(labelsRes, idsRes, context, -1, -1);}

	public ModifierAdapter(int labelsRes, int idsRes, Context context, int additionType, int supportingResource)
	{
		this(context);
		loadValues(context, labelsRes, idsRes, additionType, supportingResource);
	}
	
	protected void loadValues(Context context, int labelsRes, int idsRes, int extensionType)
	{loadValues(context, labelsRes, idsRes, extensionType, -1);}
	
	protected void loadValues(Context context, int labelsRes, int idsRes, int extensionType, int supportingResource)
	{
		Resources resources = context.getResources();
		
		String [] labels = resources.getStringArray(labelsRes);
		for (String label : labels)
		{add(label);}
		
		this.ids = resources.getIntArray(idsRes);
	}
	
	@Override
	public long getItemId(int position)
	{return ids[position];}
	
	/**
	 * An unknown id selects position 0: with ids {3, 7, 9}, id 7 gives 1 and id 5 gives 0.
	 */
	public int getPositionFromId(int id)
	{
		int returnPosition = getPositionFromId(id, ids);
		returnPosition = returnPosition == -1 ? 0 : returnPosition;
		return returnPosition;
	}
	
	public String getLabelForSelection(int id)
	{
		int position = getPositionFromId(id);
		return getItem(position);
	}

	public static int getPositionFromId(int id, int[] ids)
	{
		int pos = -1;
		for(int i = 0, length = ids.length; i < length; i++)
		{
			if (ids[i] == id)
			{
				pos=i;
				break;
			}
		}
		return pos;
	}
	
	public static String getStringLabel(Context context, int id, int labelArrayResource, int idArrayResource)
	{
		Resources resources = context.getResources();
		int[] ids = resources.getIntArray(idArrayResource);
		// Unlike the instance lookup, a missing id here yields an empty label rather than the
		// first one.
		int spinnerPosition = getPositionFromId(id, ids);
		
		String label = "";
		if (spinnerPosition != -1)
		{
			String[] labels = resources.getStringArray(labelArrayResource);
			label = labels[spinnerPosition];
		}

		return label;
	}
}
