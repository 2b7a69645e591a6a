package com.braneren.scaless.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.ui.ConfirmationDialog;

public class AboutDialog extends ConfirmationDialog
{
	/* Initial Java Class Setup */

	// Debugging
	public static final String TAG = "aboutDialog";

	// Class Constructors

	/**
	 * Creates and displays a new instance of an AboutDialog
	 * 
	 * @param fragmentManagerReference
	 *            a FragmentActivity
	 * @param message
	 *            a String
	 */
	public static void showNewInstance(FragmentActivity fragmentManagerReference, String message)
	{
		// Create and show the dialog window
		AboutDialog aboutDialog = new AboutDialog();

		// Pass additional parameters to the dialog
		Bundle params = new Bundle();
		// The title is a string resource id, not text; initText reads it back with getInt and
		// passes it to setText(int), so it must stay an id.
		params.putInt("title", R.string.app_name);
		params.putString("text", message);
		aboutDialog.setArguments(params);
		// Not cancelable, so back or an outside touch cannot close it and the OK button is the
		// only way out.
		aboutDialog.setCancelable(false);

		// Call show on the About Dialog Fragment
		aboutDialog.show(fragmentManagerReference, TAG);
	}

	// Event Overrides

	@Override
	protected void initButtons(View view)
	{
		Button yesButton = (Button) view.findViewById(R.id.button_yes);
		yesButton.setText(R.string.button_ok);
		yesButton.setOnClickListener(getOnClickListener());

		// The shared layout has a second button that this dialog never uses, so it is removed from
		// the layout entirely.
		Button noButton = (Button) view.findViewById(R.id.button_no);
		noButton.setVisibility(View.GONE);
	}

	@Override
	protected void initText(View view)
	{
		Bundle params = getArguments();
		int title = params.getInt("title");
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);

		String text = params.getString("text");
		TextView dialogText = (TextView) view.findViewById(R.id.dialog_text);
		dialogText.setText(text);
	}

}
