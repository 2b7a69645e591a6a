/*
 * Full-screen form that creates a new Entry or edits an existing one. newInstance builds a working
 * copy: a template becomes a fresh entry of its type, filled from the cached template with the
 * current time, while a real entry is deep-copied. onCreateView fills the title, the date and time
 * row, the type-specific fields, the note and the buttons. DateTimeDialog reports back through
 * updateDateTime, and the note row opens NoteDialog. Save reads the views into the entry, turns it
 * into ContentValues and passes them to the host activity to insert or update. Across recreation
 * the entry is kept as a serialized string under "entry".
 */
package com.braneren.scaless.main.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.scaless.R;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

public class EntryDialog extends FormDialog
{
    public static final String TAG = "entryDialog";

    /**
     * Working copy owned by this dialog; changes to it reach storage only through saveEntry.
     */
    private Entry entry;
    /**
     * True when editing a stored entry, false when creating from a template; it decides between
     * update and insert and whether Delete is shown.
     */
    private boolean isEdit = false;

    public static EntryDialog newInstance(Entry entry, Context context)
    {
        return newInstance(entry, entry.date, context);
    }

    public static EntryDialog newInstance(Entry entry, String date, Context context)
    {
        EntryDialog entryDialog = new EntryDialog();

        entryDialog.entry = getProperEntry(entry, context);
        entryDialog.entry.date = date;
        // Read from the argument, not the copy, because a template's copy is built by
        // Entry.getEntry and its flag need not match.
        entryDialog.isEdit = !entry.isTemplate;
        return entryDialog;
    }

    private static Entry getProperEntry(Entry entry, Context context)
    {
        Entry result;
        if (entry.isTemplate)
        {
            result = Entry.getEntry(entry.type);
            result.restoreCachedTemplate(context);

            // Set after restoreCachedTemplate, so any time held in the cached template is replaced
            // by the current time.
            result.time = DateToolkit.getCurrentTimeString();
        }
        else
        {
            // A non-template entry is edited as a copy, so Cancel leaves the listed entry as it
            // was.
            result = (Entry) Toolkit.deserialize(Toolkit.serialize(entry));
        }
        return result;
    }

    @Override protected boolean isFullScreen() { return true; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        alignDialog(window);
        super.onViewCreated(view, savedInstanceState);

        // The keyboard opens at once on high-density or large screens unless the entry is a
        // measurement; otherwise it starts hidden. Both branches resize the window for the
        // keyboard.
        if (isXHDPIorTablet() && (entry.type != Entry.ID_MEASUREMENTS))
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        else
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * True when density is at least XHIGH or the screen size class is at least LARGE. For example,
     * an HDPI phone with a NORMAL layout returns false.
     */
    private boolean isXHDPIorTablet()
    {
        boolean result = true;
        Activity parent = getActivity();

        if (UIToolkit.getDPI(parent) < DisplayMetrics.DENSITY_XHIGH)
        {
            Resources resources = parent.getResources();
            Configuration configuration = resources.getConfiguration();
            // Masking screenLayout gives the size class; SMALL and NORMAL fall below LARGE, while
            // LARGE and XLARGE keep the result true.
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)
            {
                result = false;
            }
        }
        return result;
    }

    private void alignDialog(Window window)
    {
        // A fresh LayoutParams replaces the window's attributes, pinning the dialog to the top
        // edge at y = 0 and stretching it across the width.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        params.y = 0;
        window.setAttributes(params);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        View dialog = getView();
        // The entry or view can be null here, so checkbox state is refreshed only when both exist.
        if (entry != null && dialog != null)
        {
            entry.updateCheckboxes(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reads the bundle only when entry is null, which happens when the fragment was recreated
        // rather than made by newInstance.
        deserializeEntry(savedInstanceState);
        View dialog = inflater.inflate(R.layout.entry_dialog, container, false);

        initDialogTitle(dialog);
        initDialogTimeFields(dialog);
        initDialogContents(dialog, inflater);
        initDialogButtons(dialog);
        return dialog;
    }

    private void deserializeEntry(Bundle savedInstanceState)
    {
        if (entry == null && savedInstanceState != null)
        {
            String serializedEntry = savedInstanceState.getString("entry");
            if (!Toolkit.valueIsEmpty(serializedEntry))
            {
                entry = (Entry) Toolkit.deserialize(serializedEntry);
            }
            isEdit = !entry.isTemplate;
        }
    }

    private void initDialogTitle(View dialog)
    { entry.setTitle(dialog); }

    private void initDialogTimeFields(View dialog)
    { initDateTimePicker(dialog); }

    protected void initDialogContents(View dialog, LayoutInflater inflater)
    {
        int layoutResource = entry.getDialogLayoutResource();
        LinearLayout entryContent = (LinearLayout) dialog.findViewById(R.id.entry_content);
        // The type's own layout is added first and the note layout second, so the note sits below.
        // The entry calls after this look up views that exist only once both are inflated.
        inflater.inflate(layoutResource, entryContent, true);
        inflater.inflate(R.layout.entry_dialog_note, entryContent, true);
        entry.adjustDialogViews(dialog);
        entry.addOnClickListeners(dialog, this);
        entry.updateNoteField(dialog);

        // One listener serves both the note text and its button.
        View.OnClickListener noteClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View v)
            { displayNoteDialog(); }
        };

        View noteField = dialog.findViewById(R.id.entry_note);
        noteField.setOnClickListener(noteClickListener);
        View noteButton = dialog.findViewById(R.id.entry_note_button);
        noteButton.setOnClickListener(noteClickListener);
    }

    private void displayNoteDialog()
    { NoteDialog.showNewInstance(this, entry.note); }

    private void initDateTimePicker(View dialog)
    {
        View datetimeRow = updateDateTimePicker(dialog);
        datetimeRow.setOnClickListener(new View.OnClickListener()
        {
            // Opens the picker with the entry's current values; the chosen values return through
            // updateDateTime.
            @Override public void onClick(View view)
            { DateTimeDialog.showNewInstance(entry.date, entry.time, EntryDialog.this); }
        });
    }

    private View updateDateTimePicker(View dialog)
    {
        View datetimeRow = dialog.findViewById(R.id.entry_datetime_wrapper);
        Context context = getActivity();

        String formattedTime = DateToolkit.getFormattedTime(entry.time, context);
        UIToolkit.setText(datetimeRow, R.id.entry_time, formattedTime);

        String formattedDate = DateToolkit.getFormattedDate(entry.date, context);
        UIToolkit.setText(datetimeRow, R.id.entry_date, formattedDate);
        return datetimeRow;
    }

    /**
     * Called by DateTimeDialog. It stores the values on the working copy and redraws only the date
     * and time labels.
     */
    public void updateDateTime(String date, String time)
    {
        entry.date = date;
        entry.time = time;

        View dialog = getView();
        updateDateTimePicker(dialog);
    }

    private void initDialogButtons(View dialog)
    {
        View saveButton = dialog.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            { saveEntry(); }
        });

        View deleteButton = dialog.findViewById(R.id.button_delete);
        // New entries have nothing to delete, so the button is set to GONE and takes no space.
        if (isEdit)
        {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    deleteEntry();
                    dismissDialog();
                }
            });
        }
        else { deleteButton.setVisibility(View.GONE); }

        View cancelButton = dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
    }

    private void deleteEntry()
    {
        DefaultActivity activity = (DefaultActivity) getActivity();
        activity.deleteElementViaDialog(entry);
    }

    private void saveEntry()
    {
        DefaultActivity activity = (DefaultActivity) getActivity();

        // An EntryException thrown while reading the views or building ContentValues leaves the
        // dialog open and shows the exception's message resource as a toast.
        try
        {
            updateEntryValues();

            ContentValues result = entry.getEntryCV(activity);
            if (activity != null)
            {
                if (isEdit) { activity.updateElementViaDialog(result); }
                else
                {
                    // storeCachedTemplate runs only after an insert; updating an existing entry
                    // never changes the cached template.
                    activity.insertElementViaDialog(result);
                    entry.storeCachedTemplate(activity);
                }

                // Decides to switch back to the list or check the weight goal.
                if (activity instanceof MainActivityCore)
                {
                    MainActivityCore parent = (MainActivityCore) activity;
                    if (entry instanceof EntryWeight) { parent.checkWeightEntryGoal((EntryWeight) entry); }
                    else { parent.switchToList(null); }
                }
            }
            // Also reached when activity is null, so the dialog closes even though nothing was
            // stored.
            dismissDialog();
        }
        catch (EntryException e)
        {
            int message = e.getExceptionMessage();
            Notifier.showToast(activity, message);
        }
    }

    private void updateEntryValues()
    {
        View dialog = getView();
        entry.updateEntryValues(dialog);
    }

    /**
     * Updates both the entry's note and the dialog's views through Entry.setNote.
     */
    protected void updateEntryNote(String note)
    {
        View dialog = getView();
        entry.setNote(note, dialog);
    }

    /**
     * Forwards a value for one input field to the entry; moveToNext is passed through unchanged.
     */
    protected void updateInput(int fieldIndex, float value, boolean moveToNext)
    {
        View dialog = getView();
        entry.updateInput(dialog, fieldIndex, value, moveToNext);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        View dialog = getView();
        // Reads the views into the entry before serializing, so values typed but not saved survive
        // recreation; deserializeEntry reads them back from the same key.
        entry.updateEntryValues(dialog);

        String serializedEntry = Toolkit.serialize(entry);
        bundle.putString("entry", serializedEntry);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Removes the entry's spinners from their parents before the dialog is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Any exception is swallowed, so super.onDestroy always runs.
        try
        {
            View dialog = getView();
            int[] spinners = entry.getSpinnerIds();
            for (int spinnerId : spinners) { removeSpinner(dialog, spinnerId); }
        }
        catch (Exception e) { /* Non-essential code */ }
        super.onDestroy();
    }

    /**
     * A missing spinner, or one with no parent, is skipped; a failing cast is swallowed.
     */
    private void removeSpinner(View dialog, int spinnerId)
    {
        try
        {
            Spinner spinnerView = (Spinner) dialog.findViewById(spinnerId);
            if (spinnerView != null)
            {
                ViewGroup parent = (ViewGroup) spinnerView.getParent();
                if (parent != null) { parent.removeView(spinnerView); }
            }
        }
        catch (Exception e) { /* Non-essential code */ }
    }
}
