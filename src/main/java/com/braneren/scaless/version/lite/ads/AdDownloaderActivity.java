package com.braneren.scaless.version.lite.ads;

import android.os.AsyncTask;

import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.version.lite.ads.download.AdDownloader;
import com.braneren.scaless.version.lite.ads.download.AdImageDownloader;
import com.braneren.scaless.version.lite.ads.download.AdRequest;
import com.braneren.scaless.version.lite.ads.download.CustomAd;

/**
 * Custom advertisement downloader activity methods.
 */
public abstract class AdDownloaderActivity extends MainActivityCore
{

	/**
	 * Default ad display order.
	 */
	private static final String[] DEFAULT_AD_DISPLAY_ORDER =
	{
		AdMobActivity.ORDER_TAG
	};

	/**
	 * Ad display order array.
	 */
	protected String[] adDisplayOrder = DEFAULT_AD_DISPLAY_ORDER;

	/**
	 * Ad display order index.
	 */
	protected int adDisplayPosition = -1;

	/**
	 * Display status of AdMob ads.
	 */
	protected boolean adMobDisplayAttempted = false;

	/**
	 * Download most recent advertisements on resume.
	 */
	@Override
	protected void onResume()
	{
		// Ad data is fetched again on every resume, so the display order and custom ad are
		// refreshed whenever the activity returns.
		super.onResume();
		downloadAdData();
	}

	/**
	 * Download ad portal data in background thread.
	 */
	private void downloadAdData()
	{
		final String request = AdRequest.getAdRequest(this);

		final AdDownloadTask adDownloadTask = new AdDownloadTask();
		adDownloadTask.execute(request);
	}

	/**
	 * Callback when ad data has been downloaded.
	 */
	private void parseAdData(final CustomAd customAd)
	{
		// A position of -1 makes the first displayNextAd call start at index 0 of the new order.
		// Clearing adMobDisplayAttempted lets AdMob be tried again once the order runs out.
		adDisplayPosition = -1;
		updateAdParameters(customAd);
		updateCustomAd(customAd);

		adMobDisplayAttempted = false;
		displayNextAd();
	}

	/**
	 * Update ad parameters from downloaded ad data.
	 * 
	 * @param customAd
	 *            Downloaded ad data.
	 */
	protected void updateAdParameters(final CustomAd customAd)
	{
		// A missing or empty order falls back to AdMob only, so displayNextAd always has at least
		// one entry to try.
		if (customAd.adDisplayOrder != null && customAd.adDisplayOrder.length > 0)
		{
			adDisplayOrder = customAd.adDisplayOrder;
		}
		else
		{
			adDisplayOrder = DEFAULT_AD_DISPLAY_ORDER;
		}
	}

	/**
	 * Update ad values from custom ad data.
	 * 
	 * @param customAd
	 *            Downloaded custom ad portal data.
	 */
	protected abstract void updateCustomAd(final CustomAd customAd);

	/**
	 * Display next ad source by order.
	 */
	protected abstract void displayNextAd();

	/**
	 * Download custom ad server portal data in background thread.
	 */
	private class AdDownloadTask extends AsyncTask<String, Void, CustomAd>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected CustomAd doInBackground(final String... params)
		{
			// This never returns null. Any failure, including a null result from requestAd, yields
			// an empty CustomAd so parseAdData always gets an object. The image is fetched only
			// for an available ad.
			CustomAd customAd = null;

			try
			{
				final String requestString = params[0];

				customAd = AdDownloader.requestAd(requestString);

				if (customAd.isAvailable())
				{
					AdImageDownloader.downloadImage(customAd);
				}
			}
			catch (final Exception e)
			{
				// do not display ad on error
				customAd = new CustomAd();
			}

			return customAd;
		}

		@Override
		protected void onPostExecute(final CustomAd customAd)
		{
			// Runs on the UI thread, so parseAdData may touch views.
			parseAdData(customAd);
		}
	}
}
