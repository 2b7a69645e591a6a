/*
 * Shows a confirmation dialog that offers the pro edition. Its positive button opens the store
 * page for the pro package and then closes the dialog. Its negative button keeps the base dialog's
 * cancel listener.
 */
package com.braneren.scaless.version.lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.scaless.R;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.ui.ConfirmationDialog;

/**
 * Get pro dialog actions and callbacks.
 */
public class GetProDialog extends ConfirmationDialog
{

	public static final String TAG = "getProDialog";
	private static final String PRO_PACKAGE_NAME = "com.braneren.scalesspro";

	public static void showNewInstance(final FragmentActivity parent)
	{
		final GetProDialog getProDialog = new GetProDialog();

		final Bundle params = new Bundle();
		// Only resource IDs go into the arguments bundle, under the keys "title" and "text".
		params.putInt("title", R.string.get_pro_title);
		params.putInt("text", R.string.get_pro_message);
		getProDialog.setArguments(params);

		getProDialog.show(parent, TAG);
	}

	private final View.OnClickListener getProListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Navigation runs before the dismissal, and navigateToMarket swallows every exception,
			// so the dialog closes even when the link cannot be opened.
			navigateToMarket();
			dismissDialog();
		}
	};

	@Override
	protected void initButtons(final View dialog)
	{
		final Button positiveButton = (Button) dialog.findViewById(R.id.button_yes);
		positiveButton.setText(R.string.get_pro_button);
		positiveButton.setOnClickListener(getProListener);

		final Button negativeButton = (Button) dialog.findViewById(R.id.button_no);
		negativeButton.setText(R.string.button_cancel);
		negativeButton.setOnClickListener(getNegativeOnClickListener());
	}

	private void navigateToMarket()
	{
		try
		{
			// The store link is parsed into a URI and opened with a VIEW intent. Any failure here,
			// such as no activity handling the intent, ends in the empty catch with nothing shown
			// to the user.
			final String getProLink = MarketToolkit.getMarketLink(PRO_PACKAGE_NAME);
			final Uri getProUri = Uri.parse(getProLink);
			final Intent getProIntent = new Intent(Intent.ACTION_VIEW, getProUri);
			getProIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(getProIntent);
		}
		catch (final Exception e)
		{
			// device doesn't support market link
		}

	}
}
