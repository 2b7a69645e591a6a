/*
 * A yes/no dialog fragment: its title resource, message text, caller tag and button order travel
 * in the arguments Bundle, while targetId sits in a field kept across recreation by
 * onSaveInstanceState and restoreTargetId. The showNewInstance overloads resolve text resources
 * and funnel into the six-argument version, which builds the arguments and shows the dialog. Yes
 * either calls removeExpiredPlan on a BadgePostponeDialog target fragment or reports tag and
 * targetId to the hosting DefaultActivity; both buttons then dismiss. Subclasses can swap the
 * layout, text or button setup through the protected hooks.
 */
package com.braneren.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.badges.BadgePostponeDialog;
import com.braneren.templates.DefaultActivity;

public class ConfirmationDialog extends FormDialog {

    public static final String TAG = "confirmationDialog";

    /**
     * Caller-chosen id handed back with the confirmation; it is not in the arguments, so
     * recreation restores it only from the saved state.
     */
    public String targetId;

    /**
     * Passes a null targetId; the int text id is resolved to a String by the overload it calls.
     */
    public static void showNewInstance(FragmentActivity parent, String tag, int titleRes, int textRes) {
        showNewInstance(parent, tag, titleRes, textRes, null);
    }

    public static void showNewInstance(FragmentActivity parent, String tag, int titleRes, String text) {
        showNewInstance(parent, tag, titleRes, text, null, false);
    }

    public static void showNewInstance(FragmentActivity parent, String tag, int titleRes, int textRes, String targetId) {

        String text = parent.getString(textRes);
        showNewInstance(parent, tag, titleRes, text, targetId, false);
    }

    public static void showNewInstance(FragmentActivity parent, String tag, int titleRes, int textRes, boolean reverseButtonOrder) {

        String text = parent.getString(textRes);
        showNewInstance(parent, tag, titleRes, text, null, reverseButtonOrder);
    }

    /**
     * Fragment host: the text is resolved through the fragment's activity, which must be non-null,
     * and the fragment becomes the target that the yes listener checks for BadgePostponeDialog.
     */
    public static void showNewInstance(Fragment fragment, String tag, int titleRes, int textRes, boolean reverseButtonOrder) {

        FragmentActivity parent = fragment.getActivity();
        String text = parent.getString(textRes);
        showNewInstance(parent, tag, titleRes, text, null, reverseButtonOrder).setTargetFragment(fragment, 0);
    }

    public static void showNewInstance(FragmentActivity parent, String tag, int titleRes, int textRes,
                                             String targetId, boolean reverseButtonOrder) {
         String text = parent.getString(textRes);
         showNewInstance(parent, tag, titleRes, text, targetId, reverseButtonOrder);
    }

    /**
     * Every other overload ends here. The message is stored as a String under "textRes", which
     * initText shows when no "text" int is present. show is FormDialog.show, which swallows
     * failures, so the returned dialog may not be on screen.
     */
    public static ConfirmationDialog showNewInstance(FragmentActivity parent, String tag, int titleRes, String text,
                                                String targetId, boolean reverseButtonOrder) {

        ConfirmationDialog dialog = new ConfirmationDialog();

        Bundle params = new Bundle();
        params.putInt("title", titleRes);
        params.putString("textRes", text);
        params.putString("tag", tag);
        params.putBoolean("reverseButtonOrder", reverseButtonOrder);
        dialog.setArguments(params);

        // Set on the field because targetId is not in the arguments Bundle.
        dialog.targetId = targetId;
        dialog.show(parent, tag);
        return dialog;
    }

    /**
     * Saves targetId so restoreTargetId can put it back when the system recreates the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {

        savedState.putString("targetId", targetId);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After recreation the field starts null, so it is refilled from the saved state before
        // the views are built.
        restoreTargetId(savedInstanceState);

        int layoutResource = getLayoutResource();
        View dialog = inflater.inflate(layoutResource, container, false);
        initText(dialog);
        initButtons(dialog);

        return dialog;
    }

    /**
     * A layout returned by an override must still contain dialog_title, dialog_text, button_yes
     * and button_no, which initText and initButtons look up without null checks.
     */
    protected int getLayoutResource() {
        return R.layout.confirmation_dialog;
    }

    private void restoreTargetId(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            targetId = savedInstanceState.getString("targetId");
        }
    }

    protected void initText(View dialog) {

        Bundle params = getArguments();
        int title = params.getInt("title");

        TextView titleView = (TextView)dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);

        TextView textView = (TextView)dialog.findViewById(R.id.dialog_text);
        // -1 marks a missing "text" int; then the String under "textRes" is shown, which is where
        // showNewInstance puts the message.
        int text = params.getInt("text", -1);

        if (text != -1) {
            textView.setText(text);
        } else {
            String textRes = params.getString("textRes");
            textView.setText(textRes);
        }
    }

    protected void initButtons(View dialog) {

        Button positiveButton = (Button)dialog.findViewById(R.id.button_yes);
        positiveButton.setOnClickListener(getOnClickListener());

        Button negativeButton = (Button)dialog.findViewById(R.id.button_no);
        negativeButton.setOnClickListener(getNegativeOnClickListener());

        Bundle params = getArguments();
        boolean reverseButtonOrder = params.getBoolean("reverseButtonOrder", false);

        // Removing and re-adding the no button moves it to the end of its parent, so in a
        // horizontal row it comes after yes.
        if (reverseButtonOrder) {
            ViewGroup viewParent = (ViewGroup)negativeButton.getParent();
            viewParent.removeView(negativeButton);
            viewParent.addView(negativeButton);
        }
    }

    protected View.OnClickListener getOnClickListener() {

        return new View.OnClickListener() {

            public void onClick(View v) {
                Fragment target = getTargetFragment();

                if (target != null && target instanceof BadgePostponeDialog) {
                    ((BadgePostponeDialog)target).removeExpiredPlan();
                } else {
                    // The cast requires the host to be a DefaultActivity; with no activity
                    // attached the callback is skipped, but the dialog still dismisses.
                    DefaultActivity activity = (DefaultActivity)getActivity();
                    String tag = getArguments().getString("tag");

                    if (activity != null) {
                        activity.confirmationReceived(tag, targetId);
                    }
                }

                dismissDialog();
            }
        };
    }
}
