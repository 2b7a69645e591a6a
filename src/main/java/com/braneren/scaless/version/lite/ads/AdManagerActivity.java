package com.braneren.scaless.version.lite.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.braneren.scaless.R;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.UIToolkit;

/**
 * Manager for all ad views and dialogs.
 */
public abstract class AdManagerActivity extends AdDownloaderActivity
{

	/**
	 * Minimum interval between interstitial ads (12 hr).
	 */
	private static final long AD_DISMISS_INVERVAL = 12 * 60 * 60 * 1000L;

	/**
	 * Initial delay until an interstitial is displayed (72 hr).
	 */
	private static final long INITIAL_INTERSTITIAL_AD_DELAY = 72 * 60 * 60 * 1000L;

	/**
	 * Preference for interstitial ad display pace.
	 */
	private static final String INTERSTITIAL_DISPLAY_PREFERENCE = "interstitial_interval";

	/**
	 * Ad container for all ads.
	 */
	private View adContainer;

	/**
	 * Display status of interstitial ads.
	 */
	protected boolean interstitialNotShown = true;

	@Override
	public void initializeApplication()
	{
		super.initializeApplication();
		updateInterstitialStatus();
		loadAdViews();
	}

	/**
	 * Retrieve ad view objects from view.
	 */
	protected void loadAdViews()
	{
		adContainer = findViewById(R.id.ad_container);
	}

	@Override
	protected void displayNextAd()
	{
		// The position advances before the check. Past the end of the order, AdMob is requested as
		// a last resort unless adMobDisplayAttempted is set; otherwise ads are hidden.
		adDisplayPosition++;

		if (adDisplayPosition >= adDisplayOrder.length)
		{
			if (!adMobDisplayAttempted)
			{
				requestAdMobAd();
			}
			else
			{
				hideAds();
			}
		}
		else
		{
			final String currentAdId = adDisplayOrder[adDisplayPosition];
			displayAd(currentAdId);
		}
	}

	/**
	 * Display content for given ad tag in list.
	 * 
	 * @param adId
	 *            Identification name of organization displaying ad content.
	 */
	protected void displayAd(final String adId)
	{
		// do nothing...
	}

	/**
	 * No ad is displayed.
	 */
	protected void hideAds()
	{
		UIToolkit.setNotGone(adContainer, false);

		// restore graph summary
		UIToolkit.setNotGone(this, R.id.graph_summary, true);
	}

	/**
	 * An ad view is displayed.
	 */
	protected void adDisplayed()
	{
		// The container hidden by hideAds comes back for the next ad.
		UIToolkit.setNotGone(adContainer, true);

		// hide graph summary on low density
		if (UIToolkit.isLDPI(this))
		{
			UIToolkit.setNotGone(this, R.id.graph_summary, false);
		}
	}

	/**
	 * Determine whether enough time has passed to show an interstitial ad.
	 */
	protected void updateInterstitialStatus()
	{
		// An interstitial is allowed only when more than 12 hours have passed since the stored
		// time. A stored time in the future makes the difference negative and blocks it. Example:
		// stored at now + 72 h, the first interstitial is allowed 84 h after that store.
		final long currentTime = System.currentTimeMillis();
		final long lastInterstitialTime = getLastAdEventDate(INTERSTITIAL_DISPLAY_PREFERENCE);
		interstitialNotShown = currentTime - lastInterstitialTime > AD_DISMISS_INVERVAL;
	}

	/**
	 * Get the time when the last ad event occurred.
	 * 
	 * @param preference
	 *            Ad event date to retrieve.
	 * @return Date of this ad event occurence.
	 */
	private long getLastAdEventDate(final String preference)
	{
		// A missing preference gives 0, which always counts as long enough ago.
		long date = 0;

		final SharedPreferences preferences = UserManager.getPreferences(this);
		if (preferences.contains(preference))
		{
			date = preferences.getLong(preference, 0);
		}

		return date;
	}

	/**
	 * Report to analytics service that an ad was clicked.
	 * 
	 * @param trackingName
	 *            Name of ad clicked to results in tracking category.
	 */
	protected void reportAdClicked(final String trackingName)
	{
		trackButton(trackingName);
	}

	/**
	 * Report to system that interstatial ad has been shown.
	 */
	protected void reportInterstatialAdDisplay()
	{
		// The flag is cleared at once. The stored time then blocks further interstitials for 12
		// hours, even after updateInterstitialStatus runs again.
		interstitialNotShown = false;
		updateAdEventDate(INTERSTITIAL_DISPLAY_PREFERENCE);
	}

	/**
	 * Update the date of the last ad event occurred.
	 * 
	 * @param preference
	 *            Ad event date to update.
	 */
	private void updateAdEventDate(final String preference)
	{
		final long currentTime = System.currentTimeMillis();

		final SharedPreferences preferences = UserManager.getPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(preference, currentTime);
		// commit writes synchronously, so the next updateInterstitialStatus call reads the new time.
		editor.commit();
	}

	/**
	 * Delay interstitial ads for an initial period.
	 * 
	 * @param context
	 *            Context to access preferences.
	 */
	public static void setInitialInterstatialAdDelay(final Context context)
	{
		// Stores a time 72 hours ahead, not the current time, so the 12 hour interval counts from
		// that future point.
		final long delayedDisplayTime = System.currentTimeMillis() + INITIAL_INTERSTITIAL_AD_DELAY;

		final SharedPreferences preferences = UserManager.getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(INTERSTITIAL_DISPLAY_PREFERENCE, delayedDisplayTime);
		editor.commit();
	}

	/**
	 * Request advertisement data from google ad server.
	 */
	protected abstract void requestAdMobAd();
}
