/*
 * Lets the user pick a date and a time together and hands both back to the EntryDialog that opened
 * it. showNewInstance stores the starting date and time strings on the new instance and registers
 * the caller as its target fragment before showing it. onCreateView builds the date picker, time
 * picker and buttons from those strings. Select reads both pickers and passes the result to the
 * target, Now resets both pickers, and Cancel uses the inherited negative listener.
 */
package com.braneren.scaless.main.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.braneren.scaless.R;
import com.braneren.scaless.dialogs.dates.DateDialog;
import com.braneren.scaless.exceptions.DatetimeException;

public class DateTimeDialog extends DateDialog
{
    public static final String TAG = "datetimeDialog";

    /**
     * The target must already be attached to an activity, because its activity hosts the new
     * dialog; the request code -1 is never read here.
     */
    public static DateTimeDialog showNewInstance(String date, String time, DialogFragment target)
    {
        FragmentActivity parent = target.getActivity();
        DateTimeDialog timeDialog = new DateTimeDialog();
        timeDialog.setTargetFragment(target, -1);
        timeDialog.storedDate = date;
        timeDialog.storedTime = time;
        timeDialog.show(parent, TAG);
        return timeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before any picker is built, so the pickers below are set up only after saved state
        // has been applied.
        restoreTimeFromBundle(savedInstanceState);
        View dialog = inflater.inflate(R.layout.datetime_dialog, container, false);
        initDatePicker(dialog);
        initTimePicker(dialog);
        initDialogButtons(dialog);
        return dialog;
    }

    @Override protected String getTargetTag() { return TAG; }

    private void initTimePicker(View dialog)
    {
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        setTimePicker(timePicker, storedTime);
        // Before Honeycomb, focus is blocked for the TimePicker's children, so its inner fields
        // cannot take focus.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void initDialogButtons(View dialog)
    {
        Button saveButton = (Button) dialog.findViewById(R.id.button_yes);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                returnDatetime();
            }
        });
        saveButton.setText(R.string.button_select);

        Button resetButton = (Button) dialog.findViewById(R.id.button_now);
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetDatetime();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_no);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
        cancelButton.setText(R.string.button_cancel);
    }

    private void returnDatetime()
    {
        try
        {
            // If reading either picker throws DatetimeException, returnTime is skipped, so the
            // target is not updated and the dialog stays open.
            View dialog = getView();
            String date = getDateInput(dialog);
            String time = readTime(dialog);
            returnTime(date, time);
        }
        catch (DatetimeException e) { /* Doesn't need handling */ }
    }

    private void returnTime(String date, String time)
    {
        Fragment targetFragment = getTargetFragment();
        // A target that is not an EntryDialog, including a null one, gets no values, but the
        // dialog is still dismissed.
        if (targetFragment instanceof EntryDialog)
        {
            EntryDialog targetDialog = (EntryDialog) targetFragment;
            targetDialog.updateDateTime(date, time);
        }
        dismissDialog();
    }

    private void resetDatetime()
    {
        setDateToToday();
        setTimeToNow();
    }

    private void setTimeToNow()
    {
        View dialog = getView();
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        // Passes null in place of storedTime, unlike initTimePicker.
        setTimePicker(timePicker, null);
    }
}
