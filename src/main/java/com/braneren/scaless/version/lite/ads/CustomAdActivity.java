/*
 * Adds the server-provided banner as one source in the ad display chain. The downloaded CustomAd
 * is stored by updateCustomAd. When displayAd reaches the tag "braneren", the banner is shown if
 * it is ready, and otherwise the chain moves on to the next source.
 */
package com.braneren.scaless.version.lite.ads;

import android.view.View;

import com.braneren.scaless.R;
import com.braneren.scaless.version.lite.ads.download.CustomAd;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.InternalWebview;

/**
 * Custom advertisement methods.
 */
public abstract class CustomAdActivity extends AdMobActivity
{

	/**
	 * Ad identification tags.
	 */
	private static final String ORDER_TAG = "braneren";

	/**
	 * Ad views and dialogs.
	 */
	private BannerView customAdView;

	/**
	 * Starts as an empty CustomAd, so displayAd and onCustomAdClick have an object to read before
	 * the first download arrives.
	 */
	private CustomAd customAd = new CustomAd();

	@Override
	protected void loadAdViews()
	{
		super.loadAdViews();
		customAdView = (BannerView) findViewById(R.id.adCustomView);
	}

	@Override
	protected void updateCustomAd(final CustomAd customAd)
	{
		this.customAd = customAd;
	}

	@Override
	protected void displayAd(final String adId)
	{
		// AdMobActivity's displayAd runs first and calls hideAds for this tag. showCustomAd then
		// makes the container visible again through adDisplayed.
		super.displayAd(adId);

		showCustomAd(false);

		if (ORDER_TAG.equalsIgnoreCase(adId))
		{
			if (customAd.readyForDisplay())
			{
				displayCustomAd();
			}
			else
			{
				displayNextAd();
			}
		}
	}

	private void displayCustomAd()
	{
		showCustomAd(true);
		customAdView.setImageBitmap(customAd.bitmap);
	}

	public void onCustomAdClick(final View v)
	{
		final String targetUrl = customAd.adUrl;

		// A click with an empty URL opens nothing but is still tracked below.
		if (Toolkit.valueNotEmpty(targetUrl))
		{
			if (customAd.showInWebview)
			{
				InternalWebview.display(this, targetUrl);
			}
			else
			{
				navigateToWebpage(targetUrl);
			}
		}

		trackButton(customAd.trackingTag);
	}

	protected void showCustomAd(final boolean displayAd)
	{
		UIToolkit.setNotGone(customAdView, displayAd);
		adDisplayed();
	}

}
