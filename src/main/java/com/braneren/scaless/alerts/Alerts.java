package com.braneren.scaless.alerts;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braneren.scaless.R;
import com.braneren.scaless.alerts.elements.Alert;
import com.braneren.scaless.alerts.elements.AlertAdapter;
import com.braneren.scaless.alerts.elements.AlertDialog;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.sub.DatabaseAlert;
import com.braneren.templates.MenuListActivity;
import com.braneren.ui.ConfirmationDialog;

/**
 * This class is the starting point for the alert management screen. The entries
 * are read from a list view and a corresponding adaptor.
 */
public class Alerts extends MenuListActivity {

    public static final String TAG_REMOVE_ALERT = "removeAlert";

    private AlertAdapter alertAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.alerts;
    }

    @Override
    public void initializeUI() {
        super.initializeUI();
        prepareListView();
    }

    @Override
    protected void prepareListView() {
        // Called from initializeUI, so the list is built once the layout is in place.
        loadAlerts();
    }

    /**
     * Load the alerts from the local database via the Alert Adapter and displays them in
     * the activity.
     */
    private void loadAlerts() {
        final ListView alertsListView = getListView();
        Cursor alertsCursor = DatabaseAlert.getAlertsCursor();
        alertAdapter = new AlertAdapter(this, alertsCursor);
        alertsListView.setAdapter(alertAdapter);
        AdapterView.OnItemClickListener entryClickListener = getAlertListClickListener();
        alertsListView.setOnItemClickListener(entryClickListener);
    }

    private void reloadAlerts() {
        Cursor alertsCursor = DatabaseAlert.getAlertsCursor();
        // changeCursor closes the previous cursor. Alarms are rescheduled after every change so
        // they always match the stored alerts.
        alertAdapter.changeCursor(alertsCursor);
        AlertScheduler.rescheduleAllAlerts(this);
    }

    /**
     * Opens the dialog for the alert when the corresponding list view entry is
     * clicked.
     * 
     * @return the initialized click listener
     */
    private AdapterView.OnItemClickListener getAlertListClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long dbID) {
                // The item is an Alert, not a Cursor, because AlertAdapter.getItem converts the
                // row.
                Alert alert = (Alert) adapterView.getItemAtPosition(position);
                editAlert(alert);
            }

        };
    }

    /**
     * Calls the display function without an alert, so a new one is created.
     * 
     * @param v
     *            the clicked view
     */
    public void displayNewAlertDialog(View v) {
        displayAlertDialog(null);
    }

    /**
     * Displays the FormDialog for the specified alert.
     * 
     * @param alert
     *            the alert to be edited
     */
    private void editAlert(Alert alert) {
        displayAlertDialog(alert);
    }

    private void displayAlertDialog(Alert alert) {
        AlertDialog.showNewInstance(this, alert);
    }

    @Override
    public void updateElementViaDialog(Object updateValue) {
        Alert alert = (Alert) updateValue;

        // alerts without an id are new and get inserted
        if (alert.id == null) {
            insertAlert(alert);
        } else {
            updateAlert(alert);
        }
    }

    /**
     * New rows are written with enabled set to true, and the list and alarms are then reloaded.
     */
    public void insertAlert(Alert alert) {
        ContentValues insertCV = alert.getInsertCV();
        DatabaseAlert.insertAlert(insertCV);
        reloadAlerts();
    }

    private void updateAlert(Alert alert) {
        ContentValues updateCV = alert.getUpdateCV();
        DatabaseAlert.updateAlert(alert.id, updateCV);
        reloadAlerts();
    }

    @Override
    public void deleteElementViaDialog(Object updateValue) {
        // For alerts the dialog passes the alert id string here, not the Alert object.
        String alertId = (String) updateValue;
        ConfirmationDialog.showNewInstance(this, TAG_REMOVE_ALERT,
                R.string.alert_remove_title, R.string.alert_remove_text, alertId);
    }

    @Override
    public void confirmationReceived(String tag, String id) {
        // Tags are matched case-insensitively. Any other confirmation is handed to the superclass.
        if (TAG_REMOVE_ALERT.equalsIgnoreCase(tag)) {
            DatabaseAlert.deleteAlert(this, id);
            reloadAlerts();
        } else {
            super.confirmationReceived(tag, id);
        }
    }

}
