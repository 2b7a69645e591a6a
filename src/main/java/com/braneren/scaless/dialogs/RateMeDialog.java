/*
 * Shows a three-button prompt to rate the app and keeps a reminder date in user preferences under
 * one key. willDisplayRateMeDialog reads that key: when it is absent, the current date is stored
 * and the prompt is not shown; "-1" means never ask again; otherwise the prompt is shown once
 * three days have passed since the stored date. showNewInstance opens the dialog without a
 * back-button exit. A tap reads the button's tag. "later" restarts the wait with today's date.
 * "now" opens the store link and then stores "-1", and any other tag also stores "-1".
 */
package com.braneren.scaless.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.user.UserManager;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.FormDialog;

import java.util.Date;

public class RateMeDialog extends FormDialog
{
	/* Initial Java Class Setup */

	// Debugging
	public static final String TAG = "rateMeDialog";

	// Dialog Selections
	public static final String SELECTION_NOW = "now";
	/**
	 * Compared case-insensitively with each button's tag string.
	 */
	public static final String SELECTION_LATER = "later";
	public static final String SELECTION_NEVER = "never";

	// Shared Preferences
	private static final String RATEME_PREFERENCE = "rateme_reminder";

	// Date Intervals
	private static final String DONT_ASK_AGAIN = "-1";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000; three days is 259,200,000, which still fits in an int.
	 */
	private static final int DAY_IN_MILISECONDS = 86400000;
	private static final int REMINDER_INTERVAL = (DAY_IN_MILISECONDS * 3);

	// Dialog Buttons
	private static final int[] BUTTON_IDS = { R.id.rateme_now, R.id.rateme_later, R.id.rateme_never };

	// Class Constructors

	/**
	 * Creates and displays a new instance of a RateMeDialog
	 * 
	 * @param fragmentManagerReference
	 *            a FragmentActivity
	 */
	public static void showNewInstance(FragmentActivity fragmentManagerReference)
	{
		// Create and show the dialog window
		RateMeDialog rateMeDialog = new RateMeDialog();
		// Not cancelable, so the user must press one of the buttons, and each button records a
		// choice in preferences.
		rateMeDialog.setCancelable(false);
		rateMeDialog.show(fragmentManagerReference, RateMeDialog.TAG);
	}

	// Event Overrides

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Prepare the view to be returned
		View view = inflater.inflate(R.layout.rateme_dialog, container, false);

		// Initialize the dialog text
		initText(view);

		// Acquire reference to the button elements
		initButtons(view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
	}

	// Dialog Setup Methods

	protected void initText(View view)
	{
		// Adjust the dialog contents to fit the current market needs
		TextView text = (TextView) view.findViewById(R.id.dialog_text);
		Activity parent = getActivity();
		String dialogText = MarketToolkit.getFullRateMeText(parent, R.string.rateme);
		text.setText(dialogText);
	}

	protected void initButtons(View view)
	{
		// All three buttons share one listener; only the tag on the tapped view tells the choices
		// apart.
		for (int buttonID : BUTTON_IDS)
		{
			Button currentButtonView = (Button) view.findViewById(buttonID);
			currentButtonView.setOnClickListener(rateMeListener);
		}
	}

	// Click Listener Methods

	private View.OnClickListener rateMeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// A missing tag gives null, which matches neither constant and so is recorded as "-1".
			String rateMeSelection = (String) view.getTag();
			preformRateMeAction(rateMeSelection);
			dismissDialog();
		}
	};

	// RateMe Methods

	private void preformRateMeAction(String rateMeSelection)
	{
		DefaultActivity activity = (DefaultActivity) getActivity();

		// Only "later" keeps future prompts possible; "never", "now" and any unrecognised value
		// all store DONT_ASK_AGAIN.
		if (SELECTION_LATER.equalsIgnoreCase(rateMeSelection))
		{
			udpateReminderDate(false, activity);
		}
		else
		{
			if (SELECTION_NOW.equalsIgnoreCase(rateMeSelection))
			{
				navigateToMarket(activity);
			}

			udpateReminderDate(true, activity);
		}
	}

	/**
	 * Static and Context-based so it can be called outside the dialog. The NEW_TASK flag allows
	 * starting from a non-activity context. Any failure, such as no app handling the link, is
	 * ignored.
	 */
	public static void navigateToMarket(Context context)
	{
		try
		{
			String packageName = getPackageName(context);
			String marketReference = MarketToolkit.getMarketLink(packageName);
			Uri marketLink = Uri.parse(marketReference);
			Intent market = new Intent(Intent.ACTION_VIEW, marketLink);
			market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(market);
		}
		catch (Exception ignored)
		{
			// Do Nothing
		}
	}

	private static String getPackageName(Context context)
	{
		return Toolkit.getPackageName(context);
	}

	// Prompt Methods

	public static boolean willDisplayRateMeDialog(Context context)
	{
		boolean displayDialog = false;
		// When this is true, preferences are neither read nor written and the result is false.
		boolean hideProFeatures = MarketToolkit.hideProFeatures();

		if (!hideProFeatures)
		{
			String reminderDate = getReminderDate(context);

			if (reminderDate == null)
			{
				// First check only records today's date, so the first prompt appears at least
				// three days later.
				udpateReminderDate(false, context);
			}
			else if (!DONT_ASK_AGAIN.equalsIgnoreCase(reminderDate))
			{
				displayDialog = reminderIntervalExceeded(reminderDate);
			}
		}

		return displayDialog;
	}

	// Date Reminder Methods

	private static String getReminderDate(Context context)
	{
		String reminderDate = null;
		SharedPreferences preferences = UserManager.getPreferences(context);

		// Returns null only when the key has never been saved, which is what triggers first-run
		// seeding.
		if (preferences.contains(RATEME_PREFERENCE))
		{
			reminderDate = preferences.getString(RATEME_PREFERENCE, null);
		}

		return reminderDate;
	}

	private static void udpateReminderDate(boolean ignore, Context context)
	{
		String reminderDate = DONT_ASK_AGAIN;

		if (!ignore)
		{
			// Stored as a string and later parsed by DateToolkit.getDateFromString, so both calls
			// must use the same format.
			reminderDate = DateToolkit.getCurrentDate();
		}

		saveReminderDate(reminderDate, context);
	}

	private static void saveReminderDate(String reminderDate, Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(RATEME_PREFERENCE, reminderDate);
		// commit writes synchronously, so a following getReminderDate sees the new value.
		editor.commit();
	}

	private static boolean reminderIntervalExceeded(String reminderDate)
	{
		Date currentDate = new Date();
		Date previousDate = DateToolkit.getDateFromString(reminderDate);
		long currentMiliseconds = currentDate.getTime();
		long previousMiliseconds = previousDate.getTime();
		// Example: stored two days ago gives 172,800,000 < 259,200,000, so false; at three days or
		// more the difference reaches the interval and the prompt shows.
		return ((currentMiliseconds - previousMiliseconds) >= REMINDER_INTERVAL);
	}
}
