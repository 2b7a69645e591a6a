/*
 * Non-cancelable dialog for a plan past its finish date, offering to remove or postpone it. The
 * factory stores only the formatted finish date as an argument. Remove opens a confirmation with
 * this dialog as target. Postpone opens a date picker seeded with the plan's start date, and
 * updatePostponeDate receives the chosen date. Both removeExpiredPlan and updatePostponeDate
 * forward to the host only when it is a MainActivityCore, and dismiss the dialog either way.
 */
package com.braneren.scaless.badges;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braneren.scaless.R;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.plan.dialogs.PlanWizardDateDialog;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.FormDialog;

public class BadgePostponeDialog extends FormDialog {  // NO_UCD
	
	public static final String TAG = "badgePostponeDialog";
	
	private static final String TAG_FORMATTED_FINISH_DATE = "formattedFinishDate";
	
	/*** FACTORY METHODS ***/
	
	public static void showNewInstance(FragmentActivity parent, UserPlan userPlan) {
		// Create new info bundle for badge
		Bundle arguments = new Bundle();
		// Finish date
		final String formattedFinishDate = DateToolkit.getFormattedDate(userPlan.finishDate, parent);
		// Only the formatted text is stored; the plan itself is read again from UserManager when
		// postponing.
		arguments.putString(TAG_FORMATTED_FINISH_DATE, formattedFinishDate);
		// Construct dialog
		BadgePostponeDialog badgeDialog = new BadgePostponeDialog();
		badgeDialog.setArguments(arguments);
		// Show dialog
		badgeDialog.show(parent, TAG);
	}
	
	/*** CORE ***/
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Set Content
		View dialog = inflater.inflate(R.layout.badges_postpone_dialog, container, false);
		// Disable cancelling
		setCancelable(false);
		// Read arguments
		final Bundle arguments = getArguments();
		// Prepare Elements
		initText(dialog, arguments);
		// Because setCancelable(false) is called above, back or outside taps can't close this
		// dialog. Only the two buttons lead to dismissal.
		initButtons(dialog, arguments);
		return dialog;
    }
    
	/** Text **/
	private void initText(View dialog, Bundle arguments) {
		final String formattedFinishDate = arguments.getString(TAG_FORMATTED_FINISH_DATE);
		UIToolkit.setText(dialog, R.id.dialog_badge_finish_date, formattedFinishDate);
	}
	
    /** Buttons **/
    private void initButtons(View dialog, Bundle arguments) {
    	// Remove - confirm before removal
    	Button removePlanButton = (Button) dialog.findViewById(R.id.dialog_badge_remove);
    	removePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is removed at this point; removal happens only in removeExpiredPlan, the
				// method marked as the confirmation callback.
				ConfirmationDialog.showNewInstance(BadgePostponeDialog.this, TAG, R.string.plan_remove_title, R.string.plan_remove_text, true);
			}
		});
    	// Postpone - confirm with a new date
    	Button postponePlanButton = (Button) dialog.findViewById(R.id.dialog_badge_postpone);
    	postponePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the plan from UserManager at tap time, because the arguments hold only the
				// formatted finish date.
				postponePlan();
			}
		});
    }
    
    /** CONFIRMATION DIALOG CALLBACKS **/
	public void removeExpiredPlan() {
    	// Get Parent
    	Activity parent = getActivity();
    	// Notify parent
		if (parent instanceof MainActivityCore) {
			((MainActivityCore) parent).removeExpiredPlan();
		}
		// Dismiss
		dismissDialog();
	}
    
    /** POSTPONE **/
    private void postponePlan() {
    	// Read start date
    	UserPlan userPlan = UserManager.getUserPlan();
    	// Show date dialog
    	PlanWizardDateDialog.showNewPostponeInstance(userPlan.startDate, this);
    }
    
    /** DATE CONFIRMATION CALLBACK **/
    public void updatePostponeDate(String newDate) {
    	// Get Parent
    	Activity parent = getActivity();
    	// Notify parent
		if (parent instanceof MainActivityCore) {
			((MainActivityCore) parent).postponeExpiredPlan(newDate);
		}
		// Dismiss
		dismissDialog();
    }
}
