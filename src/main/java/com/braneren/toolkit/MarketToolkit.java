package com.braneren.toolkit;

import android.app.Activity;

import com.braneren.scaless.R;

public class MarketToolkit {

	/* List of deployment targets */
	public static final int TARGET_GOOGLE  = 0;
	public static final int TARGET_AMAZON  = 1;
	public static final int TARGET_SAMSUNG = 2;
	public static final int TARGET_XIAOMI  = 3;

	/** List of markets
	 * Choose one of the markets in which the application will be deployed.
	 * Having set the value will enable you to differentiate the market from which the user has downloaded the app.
	 */
	public static final int DEPLOYMENT_TARGET = TARGET_GOOGLE;

	/**
	 * DEPLOYMENT_TARGET is fixed at build time. Changing it switches the market link, the rate-me
	 * label, the market code and whether pro features are hidden.
	 */
	private static int getDeploymentTarget() {  return DEPLOYMENT_TARGET;  }

	/**
	 * Decides whether or not to hide certain features
	 */
	public static boolean hideProFeatures() {
		// Only Xiaomi builds hide pro features.
		return MarketToolkit.getDeploymentTarget() == MarketToolkit.TARGET_XIAOMI;
	}

    /**
     * Returns appropriate market link
     * @param applicationPackage
     * @return
     */
    public static String getMarketLink(String applicationPackage) {
        String deploymentLink;
        switch (MarketToolkit.getDeploymentTarget()) {
            case TARGET_AMAZON: deploymentLink = "http://www.amazon.com/gp/mas/dl/android/" + applicationPackage; break;
            case TARGET_SAMSUNG: deploymentLink = "samsungapps://ProductDetail/"+ applicationPackage; break;
            case TARGET_XIAOMI: deploymentLink = "market://details?id="+ applicationPackage; break;
            case TARGET_GOOGLE:
            default: deploymentLink = "market://details?id="+ applicationPackage; break;
        }
        return deploymentLink;
    }

	/**
	 * Returns the rate me string
	 */

	public static String getFullRateMeText(Activity activity, int markettext) {
		int marketLabel = getMarketName();
		String rateMeText = activity.getString(markettext);
		String marketName = activity.getString(marketLabel);
		// The markettext string resource must hold a format specifier such as %s, which receives
		// the market name.
		return String.format(rateMeText, marketName);
	}

	/**
	 * Returns market name for string resource
	 * @return
	 */
	public static int getMarketName() {
		int marketname;
		switch (MarketToolkit.getDeploymentTarget()) {
            case TARGET_AMAZON: marketname = R.string.rateme_amazon; break;
            case TARGET_SAMSUNG: marketname = R.string.rateme_samsung; break;
            // Xiaomi builds show the same rate-me label as the Google target.
            case TARGET_XIAOMI: marketname = R.string.rateme_google; break;
            case TARGET_GOOGLE:
            default: marketname = R.string.rateme_google;break;
        }
		return marketname;
	}

    /**
     * Returns market code
     * @return
     */
    public static String getMarketCode() {
        String marketCode;
        switch (MarketToolkit.getDeploymentTarget()) {
            case TARGET_AMAZON: marketCode = "amazon"; break;
            case TARGET_SAMSUNG: marketCode = "samsung"; break;
            case TARGET_XIAOMI: marketCode = "xiaomi"; break;
            case TARGET_GOOGLE:
            default: marketCode = "google"; break;
        }
        return marketCode;
    }
}
