/*
 * Turns the rows of an alert cursor into list rows showing the time, the type icon and label, the
 * selected weekdays and an enabled checkbox. Each cursor row becomes an Alert once and is cached
 * by its first column until notifyDataSetChanged clears the cache; bindView and getItem both read
 * through that cache. The Alert is stored as the row view's tag, so the shared listeners can find
 * it: a click opens AlertDialog, a long click asks to confirm removal, and ticking the checkbox
 * writes the new state and reschedules all alerts.
 */
package com.braneren.scaless.alerts.elements;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.alerts.Alerts;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.sub.DatabaseAlert;
import com.braneren.scaless.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

import java.util.HashMap;

/**
 * Short View Adapter class for converting data into view elements according to
 * the active view scheme.
 */
public class AlertAdapter extends CursorAdapter {

    /**
     * Keyed by the cursor's first column, the alert id.
     */
    private HashMap<String, Alert> alertCache = new HashMap<String, Alert>();
    private FragmentActivity parent;

    public AlertAdapter(FragmentActivity context, Cursor cursor) {
        // False turns off auto-requery, so the list changes only when a new cursor is supplied.
        super(context, cursor, false);
        this.parent = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the superclass redraws, so rebound rows read fresh Alert
        // objects instead of stale cached ones.
        alertCache.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // The superclass moves the cursor to the position and returns it, so the Alert comes from
        // that row.
        Cursor cursor = (Cursor) super.getItem(position);
        return obtainAlertFromCursor(cursor);
    }

    @Override
    public void bindView(View cellView, Context context, Cursor cursor) {
        Alert alert = obtainAlertFromCursor(cursor);
        cellView.setTag(alert);
        initTimeView(cellView, alert);
        initTypeView(cellView, alert);
        initWeekdays(cellView, alert);
        initCheckbox(cellView, alert);
        cellView.setOnClickListener(onClickRowListener);
        cellView.setOnLongClickListener(onLongClickRowListener);
    }

    private void initTimeView(View cellView, Alert alert) {
        String formattedTime = DateToolkit.getFormattedTime(alert.time, parent);
        UIToolkit.setText(cellView, R.id.alert_time, formattedTime);
    }

    private void initTypeView(View cellView, Alert alert) {
        // The position indexes the parallel icon and label arrays.
        int position = EntryTypeAdapter.getPositionFromId(alert.activityType);

        int iconResource = EntryTypeAdapter.ACTIVITY_TYPE_LIST_ICONS[position];
        ImageView typeImageView = (ImageView) cellView
                .findViewById(R.id.alert_icon);
        typeImageView.setImageResource(iconResource);

        int labelResource = EntryTypeAdapter.ACTIVITY_TYPE_LABELS[position];
        UIToolkit.setTextRes(cellView, R.id.alert_type, labelResource);
    }

    private void initWeekdays(View cellView, Alert alert) {
        int[] weekdayIds = AlertDialog.WEEKDAY_FIELDS;
        int[] weekdayNames = Alert.WEEKDAY_NAMES_SHORT;
        int count = weekdayIds.length;
        for (int i = 0; i < count; i++) {
            TextView weekdayView = (TextView) cellView
                    .findViewById(weekdayIds[i]);
            LinearLayout.LayoutParams layoutParams = //
            (LinearLayout.LayoutParams) weekdayView.getLayoutParams();
            if (alert.weekdays[i]) {
                weekdayView.setText(weekdayNames[i]);
                // A selected day gets a left margin only when the day before it is not selected,
                // so runs of consecutive days join. Example: Mon and Tue selected, Wed not: Mon
                // gets (1,1,1,1), Tue gets (0,1,1,1), and Wed shows empty text with zero margins.
                if (i == 0 || !alert.weekdays[i - 1]) {
                    layoutParams.setMargins(1, 1, 1, 1); // not connected to
                                                         // previous
                } else {
                    layoutParams.setMargins(0, 1, 1, 1); // connected to
                                                         // previous
                }
            } else {
                weekdayView.setText("");
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // The changed margins take effect only once the params are set again.
            weekdayView.setLayoutParams(layoutParams);
        }
    }

    private void initCheckbox(View cellView, Alert alert) {
        CheckBox cellEnabled = (CheckBox) cellView
                .findViewById(R.id.alert_enabled);
        // The tag carries the id because one listener serves every row's checkbox.
        cellEnabled.setTag(alert.id);
        // The listener is detached while the stored state is applied, so binding a reused row does
        // not fire toggleEnabled and write to the database.
        cellEnabled.setOnCheckedChangeListener(null);
        cellEnabled.setChecked(alert.enabled);
        cellEnabled.setOnCheckedChangeListener(enabledListener);
    }

    private void toggleEnabled(String id, boolean newState) {
        DatabaseAlert.updateAlertState(id, newState);
        // Every alert is rescheduled so that the scheduler picks up the enabled change.
        AlertScheduler.rescheduleAllAlerts(parent);
    }

    /**
     * Save time by reusing values from alert cache, limit creation of new
     * Alerts objects.
     * 
     * @param cursor
     *            the cursor from which we obtain alert attributes
     * @return the resulting alert object
     */
    private Alert obtainAlertFromCursor(Cursor cursor) {
        String key = cursor.getString(0);
        Alert alert;
        // On a cache hit the other columns are not read, so a cached alert keeps its values until
        // the cache is cleared.
        if (alertCache.containsKey(key)) {
            alert = alertCache.get(key);
        } else {
            alert = new Alert(cursor);
            alertCache.put(key, alert);
        }
        return alert;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent without attaching lets the list add the row itself while the parent's
        // layout params still apply.
        View result = layoutInflater.inflate(R.layout.alerts_row, parent,
                false);
        UIToolkit.setFont(result, context);
        return result;
    }

    // ========================================================================
    // EVENT HANDLING AND LISTENERS

    /**
     * Displays the entry dialog.
     */
    private final View.OnClickListener onClickRowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Alert alert = //
            (Alert) v.getTag();
            AlertDialog.showNewInstance(parent, alert);
        }

    };

    /**
     * Displays a confirmation dialog for removing the alert.
     */
    private final View.OnLongClickListener onLongClickRowListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Alert alert = //
            (Alert) v.getTag();
            ConfirmationDialog.showNewInstance(parent, Alerts.TAG_REMOVE_ALERT,
                    R.string.alert_remove_title, R.string.alert_remove_text,
                    alert.id, true);
            // Returning true consumes the long press, so the row's click listener does not also
            // open the dialog.
            return true;
        }

    };

    private final CompoundButton.OnCheckedChangeListener enabledListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            String id = (String) buttonView.getTag();
            toggleEnabled(id, isChecked);
        }

    };

}
