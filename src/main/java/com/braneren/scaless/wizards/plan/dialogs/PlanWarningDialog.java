package com.braneren.scaless.wizards.plan.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.braneren.scaless.R;
import com.braneren.scaless.dialogs.AboutDialog;

/**
 * Health notice on weight plans, closed with its OK button.
 */
public class PlanWarningDialog extends AboutDialog {

    /**
     * PlanWizard looks the dialog up under this tag, so it never shows twice.
     */
    public static final String TAG = "planWarningDialog";

    public static void showNewInstance(FragmentActivity parent) {

        PlanWarningDialog dialog = new PlanWarningDialog();

        Bundle params = new Bundle();
        params.putInt("title", R.string.plan_warning_title);
        params.putString("text", parent.getString(R.string.plan_warning_text));
        dialog.setArguments(params);

        dialog.show(parent, TAG);
    }
}
