package com.braneren.scaless.version.lite.ads;

import com.braneren.scaless.R;
import com.braneren.scaless.version.lite.ads.download.CustomAd;
import com.braneren.toolkit.UIToolkit;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob advertisement methods.
 */
public abstract class AdMobActivity extends AdManagerActivity
{

	/**
	 * Ad identification tags.
	 */
	protected static final String ORDER_TAG = "admob";

	/**
	 * Ad identification AdMob tag.
	 */
	private static final String TRACKING_TAG = "AdMob";

	/**
	 * Ad identification interstitial tag.
	 */
	private static final String TRACKING_TAG_INTERSTITAL = "AdMobInterstitial";

	/**
	 * Interstitial ad unit ID.
	 */
	private static final String INTERSTITAL_AD_KEY = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Ad views and dialogs.
	 */
	private AdView adView;
	private InterstitialAd interstitialAd;

	/**
	 * Interstitial ads enabled flag.
	 */
	private boolean interstitialAdsEnabled = true;

	@Override
	protected void loadAdViews()
	{
		super.loadAdViews();

		// create ad listener
		adView = (AdView) findViewById(R.id.adView);
		// A loaded banner is shown. A failed load falls through to the next source in the display
		// order.
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				showAdMobAd(true);
			}

			@Override
			public void onAdOpened()
			{
				reportAdClicked(TRACKING_TAG);
			}

			@Override
			public void onAdFailedToLoad(final int errorCode)
			{
				displayNextAd();
			}
		});
	}

	@Override
	protected void displayAd(final String adId)
	{
		super.displayAd(adId);

		// The banner is hidden before any new request and shown again only from onAdLoaded.
		showAdMobAd(false);

		// Any tag other than "admob" hides ads here. Subclasses that handle their own tags must
		// call this first and show their ad afterwards.
		if (ORDER_TAG.equalsIgnoreCase(adId))
		{
			requestAdMobAd();
		}
		else
		{
			// all ads are disabled
			hideAds();
		}
	}

	@Override
	protected void requestAdMobAd()
	{
		adMobDisplayAttempted = true;
		final AdRequest adRequest = getAdRequest();
		adView.loadAd(adRequest);
	}

	/**
	 * Create all the devices to receive test ads.
	 * 
	 * @return Ad request for all test devices.
	 */
	private AdRequest getAdRequest()
	{
		// Listed devices and the emulator get test ads instead of live ones.
		return new AdRequest.Builder()	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
																													.addTestDevice("YOUR_TEST_DEVICE_ID_1")
																													.addTestDevice("YOUR_TEST_DEVICE_ID_2")
																													.build();
	}

	private void showAdMobAd(final boolean displayAd)
	{
		UIToolkit.setNotGone(adView, displayAd);

		if (displayAd)
		{
			adDisplayed();
		}
	}

	/**
	 * This must run after super so that adMobEnabled checks the updated order. Interstitials are
	 * on by default, off when the downloaded data says so, and off unless "admob" is in the order.
	 */
	@Override
	protected void updateAdParameters(final CustomAd customAd)
	{
		super.updateAdParameters(customAd);

		// enable interstitial ads
		interstitialAdsEnabled = true;

		if (customAd != null)
		{
			interstitialAdsEnabled = customAd.interstitialAdsEnabled;
		}

		if (interstitialAdsEnabled)
		{
			interstitialAdsEnabled &= adMobEnabled();
		}
	}

	/**
	 * Check whether AdMob is in the ad display order.
	 * 
	 * @return AdMob ads enabled.
	 */
	private boolean adMobEnabled()
	{
		boolean enabled = false;

		for (final String adTag : adDisplayOrder)
		{
			if (ORDER_TAG.equalsIgnoreCase(adTag))
			{
				enabled = true;
				break;
			}
		}

		return enabled;
	}

	/*
	 * INTERSTITIAL ADS
	 */
	@Override
	public void insertElementViaDialog(final Object object)
	{
		super.insertElementViaDialog(object);
		updateInterstitialStatus();

		// Status is recomputed on each insert, so the 12 hour gap is checked against the stored
		// time every time.
		if (interstitialAdsEnabled && interstitialNotShown)
		{
			showAdMobInterstitialAd();
		}
	}

	/**
	 * Display interstitial ad when a new value is entered.
	 */
	private void showAdMobInterstitialAd()
	{
		// request ad
		prepareInterstitialAd();
		final AdRequest adRequest = getAdRequest();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Prepare interstital ad to be displayed.
	 */
	private void prepareInterstitialAd()
	{
		// create the interstitial only once
		if (interstitialAd == null)
		{
			// create interstitial
			interstitialAd = new InterstitialAd(this);
			// Only one InterstitialAd is created and reused. Later calls only issue a new loadAd.
			interstitialAd.setAdUnitId(INTERSTITAL_AD_KEY);
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					// The ad is shown as soon as it loads, and recording the display starts the 12
					// hour wait. A failed load records nothing, so the next insert tries again.
					interstitialAd.show();
					reportInterstatialAdDisplay();
				}

				@Override
				public void onAdFailedToLoad(final int errorCode)
				{
				}

				@Override
				public void onAdLeftApplication()
				{
					reportAdClicked(TRACKING_TAG_INTERSTITAL);
				}
			});
		}
	}

	@Override
	public void onPause()
	{
		// Null checks cover lifecycle calls made before loadAdViews has run. The banner pauses
		// before the base class and resumes after it.
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
}
