/*
 * Holds one ad's fields parsed from the server's JSON reply, plus the bitmap downloaded for it
 * later. The no-argument constructor, and any empty or unparsable reply, leave an ad whose empty
 * image URL makes isAvailable false. readyForDisplay becomes true only once setBitmap has stored a
 * non-null image.
 */
package com.braneren.scaless.version.lite.ads.download;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.braneren.toolkit.Toolkit;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

public class CustomAd
{	
	private static final String TAG_IMAGE = "image" ;
	private static final String TAG_URL = "url" ;
	private static final String TAG_TRACKING = "tracking" ;
	private static final String TAG_SHOW_IN_WEBVIEW = "webview" ;
	private static final String TAG_INTERSTITIAL_ADS_ENABLED = "fullscreenAdsEnabled" ;
	private static final String TAG_AD_DISPLAY_ORDER = "adDisplayOrder" ;
	
	private static final String VALUE_ENABLED = "1" ;
	private static final String VALUE_DISABLED = "0" ;
	
	public String imageUrl = "" ;
	public String adUrl = "" ;
	public String trackingTag = "" ;
	public Bitmap bitmap = null ;
	public boolean showInWebview = false ;
	/**
	 * Defaults to true, so interstitials stay on unless the server sends "0".
	 */
	public boolean interstitialAdsEnabled = true ;
	public String[] adDisplayOrder = null ;
	
	public CustomAd()
	{	
	}
	
	/**
	 * The display order is read first and is kept even if updateAdProperties then throws, because
	 * the catch resets only the other fields. A reply whose root is not a JSON object also ends in
	 * that reset.
	 */
	public CustomAd( String jsonString )
	{	
		try
		{
			if( Toolkit.valueNotEmpty( jsonString ) )
			{
				JSONObject rootNode = parseJSON( jsonString ) ;
				readAdDisplayOrder( rootNode ) ;
				updateAdProperties( rootNode ) ;
			}
		}
		catch( Exception e )
		{
			imageUrl = "" ;
			adUrl = "" ;
			trackingTag = "" ;
			showInWebview = false ;
			interstitialAdsEnabled = true ;
		}	
	}

	private JSONObject parseJSON( String jsonString ) throws ParseException
	{
		JSONParser parser = new JSONParser( 448 ) ;
		return ( JSONObject )parser.parse( jsonString ) ;
	}
	
	private void readAdDisplayOrder( JSONObject rootNode )
	{
		try
		{
			// A non-string value throws here and is swallowed, leaving adDisplayOrder null. A
			// value such as "a;b" splits into the two entries "a" and "b".
			adDisplayOrder = TextUtils.split( ( String )rootNode.get( TAG_AD_DISPLAY_ORDER ) , ";" ) ;
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * A missing key gives null for the three strings. A non-string value throws
	 * ClassCastException, which the constructor's catch turns into the reset defaults.
	 */
	private void updateAdProperties( JSONObject rootNode )
	{
		imageUrl = ( String )rootNode.get( TAG_IMAGE ) ;
		adUrl = ( String )rootNode.get( TAG_URL ) ;
		trackingTag = ( String )rootNode.get( TAG_TRACKING ) ;
		
		String showInWebviewValue = ( String )rootNode.get( TAG_SHOW_IN_WEBVIEW ) ;
		// equalsIgnoreCase accepts null, so a missing key gives false and only "1" turns it on.
		showInWebview = VALUE_ENABLED.equalsIgnoreCase( showInWebviewValue ) ;
		
		String interstitialAdsEnabledValue = ( String )rootNode.get( TAG_INTERSTITIAL_ADS_ENABLED ) ;
		interstitialAdsEnabled = !VALUE_DISABLED.equalsIgnoreCase( interstitialAdsEnabledValue ) ;
	}

	public boolean isAvailable()
	{
		return Toolkit.valueNotEmpty( imageUrl ) ;
	}

	public void setBitmap( Bitmap bitmap )
	{
		this.bitmap = bitmap ;
	}

	public boolean readyForDisplay()
	{
		return bitmap != null ;
	}
}
