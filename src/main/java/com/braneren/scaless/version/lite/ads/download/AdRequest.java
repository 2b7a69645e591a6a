/*
 * Builds the JSON text sent as an ad request, describing the device's density bucket, default
 * locale, market code and the app's version code. getAdRequest fills a JSONObject node by node,
 * and each helper supplies its own fallback ("mdpi", version 0). An empty string comes back if
 * anything still throws.
 */
package com.braneren.scaless.version.lite.ads.download;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.braneren.toolkit.MarketToolkit;

import java.util.Locale;

import net.minidev.json.JSONObject;

public class AdRequest
{
	private static final String TAG_DPI = "dpi" ;
	private static final String TAG_LANGUAGE = "language" ;
	private static final String TAG_MARKET = "market" ;
	private static final String TAG_APP_VERSION = "version" ;
	
	private static final int DENSITY_XHIGH = 320 ;
	private static final int SCREENLAYOUT_SIZE_XLARGE = 4 ;
	
	/**
	 * The Activity supplies the window manager, resources and package manager. The result holds
	 * the keys dpi, language, market and version, or is empty if building or serializing the
	 * object failed.
	 */
	public static String getAdRequest( Activity activityContext )
	{
		String adRequest = "" ;
		
		try
		{
			JSONObject request = new JSONObject() ;		
			addDpiNode( request , activityContext ) ;
			addLanguageNode( request ) ;
			addMarketNode( request ) ;
			addAppVersion( request , activityContext ) ;
			
			adRequest = request.toString() ;
		}
		catch( Exception e ){}
		
		return adRequest ;
	}
	
	private static void addDpiNode( JSONObject request , Activity activityContext )
	{
		String dpi = getScreenDensity( activityContext ) ;
		request.put( TAG_DPI , dpi ) ;
	}

	
	/**
	 * Returns "mdpi" when any step throws. Large and xlarge layouts report "xhdpi" whatever their
	 * real density, so a large screen at 160 dpi still asks for xhdpi. Other screens map their
	 * density through getStringForDpi.
	 */
	private static String getScreenDensity( Activity activityContext )
	{	
		String dpi = "mdpi" ;
		
		try
		{	
			WindowManager windowManager = activityContext.getWindowManager() ;
			Display display = windowManager.getDefaultDisplay() ;
			DisplayMetrics metrics = new DisplayMetrics() ;
			display.getMetrics( metrics ) ;
			
			boolean screenIsLarge = isScreenLarge( activityContext ) ;
			
			if( screenIsLarge )
			{
				dpi = "xhdpi" ;
			}
			else
			{
				int dpiValue = metrics.densityDpi ;
				dpi = getStringForDpi( dpiValue ) ;
			}
			
		} catch( Exception e ){}	
		
		return dpi ;
	}
	
	private static boolean isScreenLarge( Activity activityContext )
	{	
		boolean result = false ;
		Resources resources = activityContext.getResources() ;
		Configuration configuration = resources.getConfiguration() ;
		int screenLayout = configuration.screenLayout ;
		
		// Each test checks that every bit of the given size constant is set in screenLayout, and a
		// match on either one counts as large.
		boolean layoutSizeIsLarge = ( screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE ) == Configuration.SCREENLAYOUT_SIZE_LARGE ;
		boolean layoutSizeIsXLarge = ( screenLayout & SCREENLAYOUT_SIZE_XLARGE ) == SCREENLAYOUT_SIZE_XLARGE ;
		
		if( layoutSizeIsLarge || layoutSizeIsXLarge )
			result = true ;
		
		return result ;
	}
	
	/**
	 * Only the four listed densities map to their own names. Any other value, such as 213 or 480,
	 * falls back to "mdpi".
	 */
	private static String getStringForDpi( int dpiValue )
	{
		String dpi ;
		
		switch( dpiValue )
		{
			case DisplayMetrics.DENSITY_LOW:
				dpi = "ldpi" ;
			break ;
			
			case DisplayMetrics.DENSITY_MEDIUM:
				dpi = "mdpi" ;
			break ;	
			
			case DisplayMetrics.DENSITY_HIGH:
				dpi = "hdpi" ;
			break ;
			
			case DENSITY_XHIGH:
				dpi = "xhdpi" ;
			break ;

			default:
				dpi = "mdpi" ;
			break ;
		}
		
		return dpi ;
	}
	
	private static void addLanguageNode( JSONObject request )
	{
		String language = getLanguageCode() ;
		request.put( TAG_LANGUAGE , language ) ;
	}
	
	/**
	 * Locale.toString joins language and country with an underscore, for example "en_US", or gives
	 * just "en" when no country is set.
	 */
	private static String getLanguageCode()
	{
		Locale locale = Locale.getDefault() ;
		return locale.toString() ; 
	}
	
	private static void addMarketNode( JSONObject request )
	{
		String market = MarketToolkit.getMarketCode() ;
		request.put( TAG_MARKET , market ) ;
	}
	
	/**
	 * The version code stays 0 if the package lookup fails, so the version node is always written.
	 */
	private static void addAppVersion( JSONObject request , Activity activityContext )
	{
		int appVersion = 0 ;
		
		try
		{
			PackageManager packageManager = activityContext.getPackageManager() ;
			String packageName = activityContext.getPackageName() ;
			PackageInfo packageInfo = packageManager.getPackageInfo( packageName , 0 ) ;
			appVersion = packageInfo.versionCode ;
		}
		catch( Exception e ){}
		
		request.put( TAG_APP_VERSION , appVersion ) ;
	}
}
