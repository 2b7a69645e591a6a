/*
 * Lets the user choose kilograms or pounds and centimetres or inches, held in two flags that start
 * from the stored user units. onCreateView restores saved flags, resolves the highlight colours,
 * draws both pairs and attaches toggle listeners, in that order because the drawing uses the
 * colours. Tapping a row flips its flag and redraws that pair. Save depends on the "edit"
 * argument. In edit mode, unchanged units just dismiss, and changed units start a conversion task
 * that dismisses the dialog when it finishes. Otherwise the units are sent to a ParametersWizard
 * host and the dialog closes.
 */
package com.braneren.scaless.dialogs;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.scaless.wizards.UnitConversionTask;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

public class UnitsDialog extends FormDialog
{
	/* Initial Java Class Setup */

	// Debugging
	public static final String TAG = "unitsDialog";

	// Display Fields
	private boolean isKg = true;
	/**
	 * Defaults are replaced by showNewInstance before showing and by restoreValues after
	 * recreation, since a recreated fragment does not run showNewInstance.
	 */
	private boolean isCm = true;
	/**
	 * Filled by loadValues; until then they are 0, so the update methods must run after it.
	 */
	private int textColorGreen;
	private int textColorDisabled;

	// Class Constructors

	/**
	 * Creates and displays a new instance of a UnitsDialog
	 * 
	 * @param fragmentManagerReference
	 *            a FragmentActivity
	 */
	public static void showNewInstance(FragmentActivity fragmentManagerReference, boolean editMode)
	{
		// Create and show the dialog window
		UnitsDialog dialog = new UnitsDialog();

		// Pass additional parameters to the dialog
		Bundle params = new Bundle();
		// Kept in arguments so it survives recreation. It also makes only edit mode dismissable
		// with the back button.
		params.putBoolean("edit", editMode);
		dialog.setArguments(params);
		dialog.setCancelable(editMode);

		// Seeds the toggles from the current stored units, so unchanged toggles compare equal in
		// recalculateUnits.
		UserUnits userValues = UserManager.getUserValues();
		dialog.isKg = userValues.unitIsKg;
		dialog.isCm = userValues.unitIsCm;

		FragmentManager fragmentManager = fragmentManagerReference.getSupportFragmentManager();
		dialog.show(fragmentManager, TAG);
	}

	// Dialog Setup Methods

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Prepare the view to be returned
		View view = inflater.inflate(R.layout.units_dialog, container, false);

		// Restore View Values
		restoreValues(savedInstanceState);

		// Load the current dialog values
		loadValues();

		// Initialize the unit selections
		initSelection(view);

		// Acquire reference to the button elements
		initButtons(view);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle instance)
	{
		// Save the resource to the savedInstanceState, restore during restoreValues()
		instance.putBoolean("isKg", isKg);
		// Keeps unsaved toggle choices across recreation, such as a rotation.
		instance.putBoolean("isCm", isCm);

		// Call the default state save instance
		super.onSaveInstanceState(instance);
	}

	private void restoreValues(Bundle instance)
	{
		// Null on first creation, where the seeded values must be kept.
		if (instance != null)
		{
			isKg = instance.getBoolean("isKg");
			isCm = instance.getBoolean("isCm");
		}
	}

	private void loadValues()
	{
		Resources resources = getResources();
		textColorGreen = resources.getColor(R.color.text_green);
		textColorDisabled = resources.getColor(R.color.disabled_unit_text);
	}

	private void initSelection(View view)
	{
		// Draws the starting state before any tap can change the flags.
		updateWeightUnitSelections(view);
		updateLengthUnitSelections(view);

		View weight = view.findViewById(R.id.wizard_unit_weight);
		weight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isKg = !isKg;

				// Uses the fragment's current root view rather than the inflated view captured in
				// onCreateView.
				View rootView = getView();
				updateWeightUnitSelections(rootView);
			}
		});

		View length = view.findViewById(R.id.wizard_unit_length);
		length.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isCm = !isCm;

				View rootView = getView();
				updateLengthUnitSelections(rootView);
			}
		});
	}

	private void updateWeightUnitSelections(View rootView)
	{
		TextView kg = (TextView) rootView.findViewById(R.id.wizard_unit_weight_kg);
		// Exactly one unit of each pair is highlighted. For example, isKg true gives kg a green
		// frame, green bold text, and pound a transparent background with disabled normal text.
		kg.setBackgroundResource(isKg ? R.drawable.frame_green : android.R.color.transparent);
		kg.setTextColor(isKg ? textColorGreen : textColorDisabled);
		kg.setTypeface(null, isKg ? Typeface.BOLD : Typeface.NORMAL);

		TextView pound = (TextView) rootView.findViewById(R.id.wizard_unit_weight_pound);
		pound.setBackgroundResource(!isKg ? R.drawable.frame_green : android.R.color.transparent);
		pound.setTextColor(!isKg ? textColorGreen : textColorDisabled);
		pound.setTypeface(null, isKg ? Typeface.NORMAL : Typeface.BOLD);
	}

	private void updateLengthUnitSelections(View rootView)
	{
		TextView cm = (TextView) rootView.findViewById(R.id.wizard_unit_length_cm);
		cm.setBackgroundResource(isCm ? R.drawable.frame_green : android.R.color.transparent);
		cm.setTextColor(isCm ? textColorGreen : textColorDisabled);
		cm.setTypeface(null, isCm ? Typeface.BOLD : Typeface.NORMAL);

		TextView inch = (TextView) rootView.findViewById(R.id.wizard_unit_length_inch);
		inch.setBackgroundResource(!isCm ? R.drawable.frame_green : android.R.color.transparent);
		inch.setTextColor(!isCm ? textColorGreen : textColorDisabled);
		inch.setTypeface(null, isCm ? Typeface.NORMAL : Typeface.BOLD);
	}

	private void initButtons(View view)
	{
		Button yesButton = (Button) view.findViewById(R.id.button_yes);
		yesButton.setText(R.string.button_save);
		yesButton.setOnClickListener(getOnClickListener());

		Button noButton = (Button) view.findViewById(R.id.button_no);
		noButton.setText(R.string.button_cancel);
		noButton.setOnClickListener(getNegativeOnClickListener());

		// Hide the cancel button unless the dialog was opened in edit mode
		Bundle args = getArguments();
		boolean isEditMode = args.getBoolean("edit");
		UIToolkit.setNotGone(noButton, isEditMode);
	}

	// Click Listener Methods

	protected View.OnClickListener getOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// This listener does not dismiss the dialog; each branch of updateSelectedUnits
				// does that itself.
				updateSelectedUnits();
			}
		};
	}

	private void updateSelectedUnits()
	{
		boolean isEditMode = getArguments().getBoolean("edit");

		if (isEditMode)
		{
			recalculateUnits();
		}
		else
		{
			reportSelectedUnits();
		}
	}

	private void recalculateUnits()
	{
		UserUnits currentUnits = UserManager.getUserValues();

		boolean sameWeight = currentUnits.unitIsKg == isKg;
		boolean sameLength = currentUnits.unitIsCm == isCm;
		// Example: stored kg and cm, chosen kg and inch, gives sameLength false, so a conversion
		// runs.
		boolean sameUnits = sameWeight && sameLength;

		if (sameUnits)
		{
			dismissDialog();
		}
		else
		{
			// The dialog stays open while the conversion runs; its onPostExecute closes it. The
			// two flags are passed boxed, weight first.
			UnitDialogConversionTask convert = new UnitDialogConversionTask();
			convert.context = getActivity();
			convert.execute(isKg, isCm);
		}
	}

	private void reportSelectedUnits()
	{
		try
		{
			DefaultActivity activity = (DefaultActivity) getActivity();
			// A detached fragment or a host that is not a ParametersWizard gets no update. Any
			// exception is ignored, and the dialog is still dismissed below.
			if (activity != null && activity instanceof ParametersWizard)
			{
				((ParametersWizard) activity).updateUnits(isKg, isCm);
			}
		}
		catch (Exception ignored)
		{
			// Ignore this error
		}

		dismissDialog();
	}

	// Conversion Task Extension

	private class UnitDialogConversionTask extends UnitConversionTask
	{
		/**
		 * Closes the dialog only after the conversion task has finished.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			dismissDialog();
		}
	}

}
