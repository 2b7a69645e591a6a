package com.braneren.scaless.alerts.elements;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.braneren.scaless.R;
import com.braneren.scaless.main.entries.EntryTypeAdapter;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

/**
 * A dialog representing one alert entry with all its attributes.
 */
public class AlertDialog extends FormDialog {

    public static final String TAG = "alertDialog";

    /**
     * Monday first. The same ids are used in the dialog layout and in each list row, matching
     * Alert.weekdays by index.
     */
    public static final int[] WEEKDAY_FIELDS = new int[] { //
    R.id.weekday_mon, //
            R.id.weekday_tue, //
            R.id.weekday_wed, //
            R.id.weekday_thu, //
            R.id.weekday_fri, //
            R.id.weekday_sat, //
            R.id.weekday_sun };

    private Alert targetAlert;

    public static void showNewInstance(FragmentActivity parent, Alert alert) {
        AlertDialog dialog = new AlertDialog();
        // A null alert means a new one: no id, every day selected, no type. A stored alert is
        // edited as a copy, so Cancel leaves the list's alert as it was.
        dialog.targetAlert = alert == null ? new Alert() : (Alert) Toolkit.deserialize(Toolkit.serialize(alert));
        dialog.show(parent, TAG);
    }

    /**
     * Called during new dialog creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialogTheme);
    }

    /**
     * Save the UI status before continuing.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        // Current inputs are copied into the alert first, so unsaved edits survive recreation.
        Alert alert = getAlertData();
        String serial = Toolkit.serialize(alert);
        out.putString("alert", serial);
        // Calls the superclass last, after this dialog's alert has been added to the bundle.
        super.onSaveInstanceState(out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        deserializeAlert(savedInstanceState);
        View dialog = inflater.inflate(R.layout.alerts_dialog, container,
                false);
        initTimePicker(dialog);
        initWeekdayCheckboxes(dialog);
        initEntryTypeSelection(dialog);
        initDialogButtons(dialog);
        return dialog;
    }

    private void deserializeAlert(Bundle savedInstanceState) {
        // After recreation this fragment is a new object with no target alert. Restore from the
        // bundle only then, never over an alert passed to showNewInstance.
        if (targetAlert == null && savedInstanceState != null) {
            String serial = savedInstanceState.getString("alert");
            if (!Toolkit.valueIsEmpty(serial)) {
                targetAlert = (Alert) Toolkit.deserialize(serial);
            }
            restoreTimeFromBundle(savedInstanceState);
        }
    }

    /**
     * Initialize the time picker and display the time for the target alert
     * element.
     * 
     * @param dialog
     *            the parent window
     */
    private void initTimePicker(View dialog) {
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        
        String savedTime = null; 
        // Only an existing alert shows its stored time. A new alert passes null to setTimePicker.
        if (targetAlert.id != null) {
            savedTime = targetAlert.time;
        }
        setTimePicker(timePicker, savedTime);
        
        // this makes sure that keypad entry isn't possible when
        // showing the time pickers showing a spinner.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Set the check boxes according to the selected weekdays. This is
     * independent of whether the alert is new or already known.
     * 
     * @param dialog
     *            the parent window
     */
    private void initWeekdayCheckboxes(View dialog) {
        for (int i = 0; i < 7; i++) {
            CompoundButton weekdayCheckbox = (CompoundButton) dialog.findViewById(WEEKDAY_FIELDS[i]);
            weekdayCheckbox.setChecked(targetAlert.weekdays[i]);
        }
    }

    private void initEntryTypeSelection(View dialog) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.alert_activity_type);
        Context context = getActivity();
        EntryTypeAdapter adapter = new EntryTypeAdapter(context);
        spinner.setAdapter(adapter);
        // Preselects the alert's type before the listener is attached. Any selection the spinner
        // reports later still goes through onItemSelected and updates the alert.
        setSpinnerSelection(spinner);
        setOnClickUpdate(spinner);
    }

    private void setSpinnerSelection(Spinner spinner) {
        // The stored value is a type id, not a list position, so it is converted here.
        // onItemSelected stores the id back.
        int targetPos = EntryTypeAdapter.getPositionFromId(targetAlert.activityType);
        spinner.setSelection(targetPos);
    }

    /**
     * Store the selected activity type in the target alert when a selection is
     * made.
     * 
     * @param spinner
     *            the spinner that we want to obtain the selection from
     */
    private void setOnClickUpdate(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int position, long typeID) {
                // Stores the adapter's item id, not the list position, matching what
                // getPositionFromId expects.
                targetAlert.activityType = (int) typeID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /**
     * Save, delete and cancel buttons are initialized with their respective
     * listeners.
     * 
     * @param dialog
     *            the parent window
     */
    private void initDialogButtons(View dialog) {
        Button saveButton = (Button) dialog.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save before dismissing, because saving reads the inputs from this dialog's view.
                saveAlert();
                dismissDialog();
            }

        });
        saveButton.setText(R.string.button_save);

        // Only stored alerts have an id, so new alerts get no delete button.
        boolean editMode = targetAlert.id != null;
        Button deleteButton = (Button) dialog.findViewById(R.id.button_delete);
        if (editMode) {
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAlert();
                    dismissDialog();
                }

            });
        } else {
            UIToolkit.setNotGone(deleteButton, false);
        }

        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }

        });
        cancelButton.setText(R.string.button_cancel);
    }

    private void saveAlert() {
        Alert alert = getAlertData();
        // The hosting activity must be a DefaultActivity. It decides between insert and update by
        // whether the id is null.
        DefaultActivity parent = (DefaultActivity) getActivity();
        parent.updateElementViaDialog(alert);
    }

    /**
     * Acquires the alert data from the input fields and set the current alert
     * to new values.
     * 
     * @return the alert object after setting the values from input
     */
    private Alert getAlertData() {
        View dialogView = getView();
        targetAlert.time = readTime(dialogView);
        readWeekdayCheckboxes(dialogView);
        return targetAlert;
    }

    /**
     * Hands this alert to the parent activity for removal.
     */
    private void deleteAlert() {
        DefaultActivity parent = (DefaultActivity) getActivity();
        // Only the id is passed on. The activity asks for confirmation before deleting.
        parent.deleteElementViaDialog(targetAlert.id);
    }

    /**
     * Determine the check status of all weekdays in the layout and update the
     * target alert.
     * 
     * @param dialog
     *            the parent window
     */
    private void readWeekdayCheckboxes(View dialog) {
        for (int i = 0; i < 7; i++) {
            CompoundButton weekdayCheckbox = (CompoundButton) dialog.findViewById(WEEKDAY_FIELDS[i]);
            targetAlert.weekdays[i] = weekdayCheckbox.isChecked();
        }
    }
}
