/*
 * Base DialogFragment for form dialogs: it shows itself through the support FragmentManager, can
 * stretch its window to fill the screen, and keeps the value of a TimePicker with id dialog_time
 * across recreation. onSaveInstanceState writes the picker time as "HH:mm"; restoreTimeFromBundle,
 * when called, stashes it in storedTime, and onResume pushes it into the picker once the view
 * exists and then clears it. setTimePicker and readTime catch failures, either leaving the picker
 * untouched or falling back to the current clock time.
 */
package com.braneren.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import com.braneren.scaless.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Calendar;

public abstract class FormDialog extends DialogFragment {

    public static final String TAG = "dialog";

    /**
     * Pending "HH:mm" time for onResume to apply; null means nothing to restore.
     */
    protected String storedTime;

    /**
     * Any exception from show, such as IllegalStateException after the activity has saved its
     * state, is swallowed and the dialog simply does not appear.
     */
    public void show(FragmentActivity parent, String tag) {

        try {
            FragmentManager fragmentManager = parent.getSupportFragmentManager();
            show(fragmentManager, tag);
        } catch (Exception e) {
        }
    }

    protected void dismissDialog() {
        super.dismiss();
    }

    /**
     * Subclasses return true to get the full-screen window and size from onViewCreated.
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (isFullScreen()) {
            Window window = getDialog().getWindow();
            alignDialog(window);
            adjustDialogSize(view);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressWarnings({"SuspiciousNameCombination"})
    private void alignDialog(Window window) {

        // A fresh LayoutParams replaces all of the window's current attributes, not only gravity
        // and offsets; FILL stretches the window in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.FILL;
        lp.x = 0;
        lp.y = 0;

        window.setAttributes(lp);
    }

    /**
     * Sets the dialog_wrapper view's minimum size to the full display in pixels, e.g. 1080 by 1920
     * on such a screen; layouts without that id keep their size.
     */
    private void adjustDialogSize(View view) {

        View wrapperView = view.findViewById(R.id.dialog_wrapper);

        if (wrapperView != null) {

            FragmentActivity parent = getActivity();
            DisplayMetrics display = parent.getResources().getDisplayMetrics();

            wrapperView.setMinimumWidth(display.widthPixels);
            wrapperView.setMinimumHeight(display.heightPixels);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
    }

    /**
     * Default cancel: closes the dialog and reports nothing to the host.
     */
    protected View.OnClickListener getNegativeOnClickListener() {
        return new View.OnClickListener() {

            public void onClick(View v) {
                dismissDialog();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // With null, readTime uses getView(); if the view or picker is missing it returns the
        // current time, so "time" is saved for every dialog.
        String time = readTime(null);
        bundle.putString("time", time);
        super.onSaveInstanceState(bundle);
    }

    protected void restoreTimeFromBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            String time = savedInstanceState.getString("time");

            // An empty or missing value leaves any earlier storedTime in place.
            if (Toolkit.valueNotEmpty(time)) {
                storedTime = time;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Applied here because the view must exist; clearing it stops a later resume from
        // overwriting the user's edits.
        if (storedTime != null) {
            setTimePicker(null, storedTime);
            storedTime = null;
        }
    }

    /**
     * A null timePicker is looked up as dialog_time in the fragment's view. The picker follows the
     * system 12/24-hour setting, an empty time means now, and any lookup or parse error stops the
     * update silently.
     */
    protected void setTimePicker(TimePicker timePicker, String time) {

        try {
            if (timePicker == null) {
                View dialog = getView();
                timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time);
            }

            if (timePicker != null) {
                // setPickerDividerColor works on NumberPicker, which exists only from API 11.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    UIToolkit.setPickerDividerColor(this, timePicker);
                }

                Activity parent = getActivity();
                boolean is24h = DateFormat.is24HourFormat(parent);
                timePicker.setIs24HourView(is24h);

                Calendar rawDate;

                if (Toolkit.valueNotEmpty(time)) {
                    rawDate = DateToolkit.getTimeCalendarFromString(time);
                } else {
                    rawDate = Calendar.getInstance();
                }

                //set a different hour first, then the intended one
                int fakeHour = (rawDate.get(Calendar.HOUR_OF_DAY) + 1) % 24; //wraps around after 23
                timePicker.setCurrentHour(fakeHour);

                // E.g. for 23:40 the picker goes to hour 0 first, so setting 23 is a real change.
                timePicker.setCurrentHour(rawDate.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(rawDate.get(Calendar.MINUTE));
            }
        } catch (Exception e) { }
    }

    /**
     * Returns the picker time as zero-padded "HH:mm" with US-locale digits, e.g. 7:05 becomes
     * "07:05"; if the view or picker is missing, the catch formats the current time the same way.
     */
    protected String readTime(View dialog) {

        if (dialog == null) {
            dialog = getView();
        }

        String time = null;

        try {
            TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
            time = String.format(Toolkit.getLocaleUS(), "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        } catch (Exception e) {
            Calendar date = Calendar.getInstance();
            time = String.format(Toolkit.getLocaleUS(), "%02d:%02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        }

        return time;
    }
}
