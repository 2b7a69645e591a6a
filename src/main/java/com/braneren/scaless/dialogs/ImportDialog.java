/*
 * Abstract form dialog that inflates the import layout, lets a subclass attach its choice views
 * through initTransferDialogElements, and sends the chosen mode string back to the host activity.
 * onCreateView inflates the view, then runs the subclass hook, then wires the cancel button. Each
 * choice listener calls confirmationReceived on the host with TAG and its selection, then
 * dismisses the dialog. A cancel of the dialog itself also finishes the host activity.
 */
package com.braneren.scaless.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braneren.scaless.R;
import com.braneren.scaless.ScalessCore;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.FormDialog;

public abstract class ImportDialog extends FormDialog
{
	/* Initial Java Class Setup */

	// Debugging
	public static final String TAG = "importDialog";

	// Dialog Options
	public static final String MODE_NORMAL = "normal";
	/**
	 * Selection strings delivered to the host; MODE_NORMAL is also what the cancel button reports
	 * when the host is ScalessCore.
	 */
	public static final String MODE_IMPORT_LITE = "import_lite";
	public static final String MODE_IMPORT_TRIAL = "import_trial";

	// Event Overrides

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the dialog window exists, so the dialog is drawn with
		// dialogTheme and no title bar.
		setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Prepare the view to be returned
		View view = inflater.inflate(R.layout.import_dialog, container, false);

		// Acquire reference to the dialog elements
		initTransferDialogElements(view);

		// Initialize the dialog buttons
		initButtons(view);

		return view;
	}

	// Dialog Setup Methods

	protected void setDialogElementOnClickListener(View view, int viewID, String selection)
	{
		// If viewID is not in the inflated layout, findViewById returns null and the next line
		// throws.
		View buttonLayout = view.findViewById(viewID);
		buttonLayout.setOnClickListener(getOnClickListener(selection));
	}

	private void initButtons(View view)
	{
		Button cancelButton = (Button) view.findViewById(R.id.button_no);
		FragmentActivity parentActivity = getActivity();

		// Under ScalessCore, cancel goes through the same confirmation path as a choice, so the
		// host receives MODE_NORMAL rather than a negative response.
		if (parentActivity instanceof ScalessCore) // Import action was initiated from Scaless
		{
			cancelButton.setOnClickListener(getOnClickListener(MODE_NORMAL)); // Cancel transfer
		}
		else
		{
			cancelButton.setOnClickListener(getNegativeOnClickListener());
		}
	}

	// Click Listener Methods

	protected View.OnClickListener getOnClickListener(final String selection)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Assumes the host extends DefaultActivity; any other host makes this cast throw.
				DefaultActivity activity = (DefaultActivity) getActivity();
				activity.confirmationReceived(TAG, selection);

				dismissDialog();
			}
		};
	}

	// Event Overrides

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		FragmentActivity parentActivity = getActivity();
		// Cancelling closes the launching activity as well, not just the dialog.
		parentActivity.finish();
	}

	// Abstract Methods

	protected abstract void initTransferDialogElements(View view);

}
