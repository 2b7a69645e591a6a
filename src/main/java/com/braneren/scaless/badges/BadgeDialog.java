/*
 * Shows a full-screen congratulation badge for a finished weight plan and lets the user share it
 * as an image. Two public factories fill an argument bundle with preformatted weight change, plan
 * length, date range and a background drawable. One takes a badges-table cursor row, the other the
 * latest weight entry plus the current plan. onCreateView reads only those arguments. Sharing
 * renders the badge view to a PNG on external storage and hands its path and text to ShareToolkit
 * by button, turning failures into toasts.
 */
package com.braneren.scaless.badges;

import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.braneren.scaless.R;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.version.FileCore;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.ShareToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

import java.io.File;
import java.io.FileOutputStream;

public class BadgeDialog extends FormDialog {
	
	public static final String TAG = "badgeDialog";
	
	/**
	 * Base name of the exported image; getBadgeOutputPath prefixes it with a datetime and the
	 * storage path.
	 */
	private static final String BADGE_FILENAME = "congratulations";
	private static final String BADGE_EXTENSION = "png";
	
	/**
	 * The factories store preformatted text and a drawable id under these keys, and onCreateView
	 * reads them back. Once created, the dialog needs no database or plan access.
	 */
	private static final String BADGE_WEIGHT_CHANGE = "weightDifference";
	private static final String BADGE_PLAN_LENGTH = "planLength";
	private static final String BADGE_PLAN_DATES = "planDates";
	private static final String BADGE_PLAN_BACKGROUND = "planBackground";
	
	/**
	 * Every id here gets the same share listener. shareBadge treats any id other than the first
	 * four as the email option.
	 */
	private static final int[] SOCIAL_BUTTON_IDS = {R.id.social_facebook, R.id.social_gplus, R.id.social_instagram, R.id.social_pinterest, R.id.social_share};
	
	/*** FACTORY METHODS ***/
	
	public static void showNewInstance(FragmentActivity parent, Cursor cursor) {
		// Create new info bundle for badge
		Bundle arguments = new Bundle();
		// Get details
		final float startWeight = cursor.getFloat(4);
		// Reads the cursor's current row, so the caller must have moved it first. Columns 4 and 5
		// are the start and end weight; columns 1 and 2 are the start and end date.
		final float endWeight = cursor.getFloat(5);
		// Change is end minus start, so a plan going from 80 to 75 gives -5 before formatting.
		final float weightDifference = endWeight - startWeight;
		final String formattedWeightDifference = BadgesAdapter.getFormattedWeightChange(weightDifference);
		arguments.putString(BADGE_WEIGHT_CHANGE, formattedWeightDifference);
		// Length and dates text
		final String startDate = cursor.getString(1);
		final String endDate = cursor.getString(2);
		// The day count between the two stored dates fills the badge_dialog_length placeholder.
		final long planDaysCount = DateToolkit.getDaysBetweenDates(startDate, endDate);
		final String planLength = parent.getString(R.string.badge_dialog_length, planDaysCount);
		arguments.putString(BADGE_PLAN_LENGTH, planLength);
		final String planDates = DateToolkit.getFormattedDate(startDate, parent) + " - " + DateToolkit.getFormattedDate(endDate, parent);
		arguments.putString(BADGE_PLAN_DATES, planDates);
		// Plan type image
		final int planType = UserPlan.getPlanType(startWeight, endWeight);
		// Image
		final int planBackground = getBackgroundForPlan(planType);
		// Plan type is derived from the direction of the row's weight change, and only the
		// resulting drawable id is stored.
		arguments.putInt(BADGE_PLAN_BACKGROUND, planBackground);
		showNewInstance(parent, arguments);
	}
	
	public static void showNewInstance(FragmentActivity parent, EntryWeight entry, UserPlan userPlan) {
		// Create new info bundle for badge
		Bundle arguments = new Bundle();
		// Weight difference
		final float weightDifference = entry.weight - userPlan.startWeight;
		// Here the entry supplies the end point: its weight and date are measured against the
		// plan's start weight and start date.
		final String formattedWeightDifference = BadgesAdapter.getFormattedWeightChange(weightDifference);
		arguments.putString(BADGE_WEIGHT_CHANGE, formattedWeightDifference);
		// Length and dates text
		final long planDaysCount = DateToolkit.getDaysBetweenDates(userPlan.startDate, entry.date);
		final String planLength = parent.getString(R.string.badge_dialog_length, planDaysCount);
		arguments.putString(BADGE_PLAN_LENGTH, planLength);
		final String planDates = DateToolkit.getFormattedDate(userPlan.startDate, parent) + " - " + DateToolkit.getFormattedDate(entry.date, parent);
		arguments.putString(BADGE_PLAN_DATES, planDates);
		// Plan type image
		final int planType = userPlan.getPlanType();
		// Image
		final int planBackground = getBackgroundForPlan(planType);
		arguments.putInt(BADGE_PLAN_BACKGROUND, planBackground);
		showNewInstance(parent, arguments);
	}
	
	/**
	 * Both factories end here, so the dialog is always built from a bundle. Fragment arguments
	 * survive recreation, unlike constructor fields.
	 */
	private static void showNewInstance(FragmentActivity parent, Bundle arguments) {
		// Construct dialog
		BadgeDialog badgeDialog = new BadgeDialog();
		badgeDialog.setArguments(arguments);
		// Show dialog
		badgeDialog.show(parent, TAG);
	}
	
	private static int getBackgroundForPlan(final int planType) {
		// Determine icon: 1 - weight loss, 2 - weight gain, otherwise maintain
		switch (planType) {
			case UserPlan.TYPE_WEIGHT_LOSS:
				return R.drawable.badge_dialog_background_loss;
			case UserPlan.TYPE_WEIGHT_GAIN:
				return R.drawable.badge_dialog_background_gain;
			default:
				return R.drawable.badge_dialog_background_maintain;
		}
	}
	
	/*** CORE ***/
	
	@Override
	protected boolean isFullScreen() {
		// Set dialog as full screen
		return true;
	}
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Set Content
		View dialog = inflater.inflate(R.layout.badges_dialog, container, false);
		// Read arguments
		final Bundle arguments = getArguments();
		// Prepare Elements
		initText(dialog, arguments);
		initBackground(dialog, arguments);
		initButtons(dialog, arguments);
		return dialog;
    }
    
	/** Text **/
	private void initText(View dialog, Bundle arguments) {
		final String weightDifference = arguments.getString(BADGE_WEIGHT_CHANGE);
		UIToolkit.setText(dialog, R.id.badge_weight, weightDifference);
		final String planLength = arguments.getString(BADGE_PLAN_LENGTH);
		UIToolkit.setText(dialog, R.id.badge_length, planLength);
		final String planDates = arguments.getString(BADGE_PLAN_DATES);
		UIToolkit.setText(dialog, R.id.badge_dates, planDates);
	}
	
	/** Background **/
	private void initBackground(View dialog, Bundle arguments) {
		final int backgroundRes = arguments.getInt(BADGE_PLAN_BACKGROUND);
		ImageView backgroundImage = (ImageView) dialog.findViewById(R.id.badge_background);
		backgroundImage.setImageResource(backgroundRes);
	}
	
    /** Buttons **/
    private void initButtons(View dialog, Bundle arguments) {
    	// Default close button
    	Button closeButton = (Button) dialog.findViewById(R.id.button_close);
    	closeButton.setOnClickListener(getNegativeOnClickListener());
    	// Social buttons
    	View.OnClickListener socialOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all social buttons; shareBadge tells them apart by view id.
				shareBadge(v);
			}
		};
    	for (int socialButtonId : SOCIAL_BUTTON_IDS) {
    		// Get social button
    		View socialButton = dialog.findViewById(socialButtonId);
    		// Add listener
    		socialButton.setOnClickListener(socialOnClickListener);
    	}
    }
    
    /** Social **/
    private void shareBadge(View v) {
    	final FragmentActivity parent = getActivity();
    	// Each tap renders and saves the badge again before sharing. BadgeException shows its own
    	// message, and ActivityNotFoundException shows the missing-application text. Any other
    	// failure, including a zero-size view during rendering, shows the generic share error.
    	try {
    		// get message
        	String badgeText = getString(R.string.badge_social_text);
        	
        	// Save image and get filepath
        	String badgeFilepath = getBadgeFilepath();
        	
        	// Share
        	final int viewId = v.getId();
			if (viewId == R.id.social_facebook) {
				ShareToolkit.shareOnFacebook(parent, badgeFilepath, badgeText);
			} else if (viewId == R.id.social_gplus) {
				ShareToolkit.shareOnGooglePlus(parent, badgeFilepath, badgeText);
			} else if (viewId == R.id.social_instagram) {
				ShareToolkit.shareOnInstagram(parent, badgeFilepath, badgeText);
			} else if (viewId == R.id.social_pinterest) {
				ShareToolkit.shareOnPinterest(parent, badgeFilepath, badgeText);
			} else {
				// The fallback branch, reached by social_share, adds a secondary text and goes
				// through email.
				String badgeSecondaryText = getString(R.string.badge_social_secondary_text);
	        	ShareToolkit.sendEmail(parent, badgeFilepath, badgeText, badgeSecondaryText);
			}
    	} catch (BadgeException ex) {
    		Notifier.showToast(parent, ex.errorMessage);
    	} catch (ActivityNotFoundException ex) {
    		Notifier.showToast(parent, R.string.badge_share_application_error);
    	} catch (Exception ex) {
    		Notifier.showToast(parent, R.string.badge_share_failed);
    	}
    }
    
    /**
     * Creates the parent directories, then the empty file. The image is written only when
     * createNewFile reports a new file, so a file already at that path is shared as is. A failed
     * write throws BadgeException with the file-error message.
     */
    private String getBadgeFilepath() throws Exception {
    	// Obtain filepath
    	String filepath = getBadgeOutputPath();
    	// Create file
    	File badgeFile = new File(filepath);
    	File parentDir = badgeFile.getParentFile();
    	parentDir.mkdirs();
    	boolean fileCreated = badgeFile.createNewFile();
    	// Save
    	if (fileCreated) {
    		boolean imageSaved = saveBadgeImage(filepath);
    		if (!imageSaved) {
    			throw new BadgeException(R.string.badge_share_file_error);
    		}
    	}
    	// Return filepath
    	return filepath;
    }
    
    /**
     * The path is the storage directory, then the datetime, then "_congratulations.png". No
     * separator is added, so the storage path is used exactly as FileCore returns it.
     */
    public String getBadgeOutputPath() {
    	// Obtain path
		String filepath = FileCore.getExternalStoragePath();
		// Format date
		String datetime = DateToolkit.getCurrentFileDatetime();
		// Build full path with filename and extension
		return String.format("%s%s_%s.%s", filepath, datetime, BADGE_FILENAME, BADGE_EXTENSION);
    }
    
    /**
     * Returns the result of Bitmap.compress. If writing throws, the value already obtained (false
     * if none) is returned, and the stream is closed in every case.
     */
    public boolean saveBadgeImage(String filepath) throws Exception {
    	// Obtain View
    	View dialog = getView();
    	// getView is null outside the view's lifetime; this is reached only from a button on this
    	// view.
    	View badgeView = dialog.findViewById(R.id.badge_dialog);
    	// Get view as image
    	Bitmap bitmap = loadBitmapFromView(badgeView);
    	// Save as file
    	boolean saved = false;
		// Create file
		FileOutputStream outputStream = null;
    	try {
			outputStream = new FileOutputStream(filepath);
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);  // PNG is a lossless format, the compression factor (100) is ignored
			outputStream.flush();
		} catch (Exception ex) {
			// Keep the compression result
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
    	// Return status
    	return saved;
    }
    
    public static Bitmap loadBitmapFromView(View v) {
		// The bitmap takes the view's current size, so the view must already be laid out. Laying
		// it out again at its own bounds before drawing leaves its position unchanged.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(canvas);
		return bitmap;
	}
}
