/*
 * Chooses which Android Context to use: the caller's own, or one for another package. That package
 * is named by the app's sharedUserId or by the fixed trial package name. Settings are static
 * fields read by reflection from the class that Toolkit.getExtendedClass resolves for
 * "SharedContextManager". If that lookup fails, or the package context cannot be created, the
 * caller's context or the default preference file name is used instead.
 */
package com.braneren.scaless.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.braneren.toolkit.Toolkit;

public class SharedContextManagerCore
{
	protected static final String DEFAULT_PREFERENCE_FILE 		= "preferences";
	protected static final String TRIAL_PACKAGENAME 			= "com.braneren.scalesstrial";
	
	
	public static Context getMainContext(Context context)
	{
		return getContext(context, false, false);
	}

	
	public static Context getSharedContext(Context context)
	{
		return getContext(context, true, false);
	}


	public static Context getSharedContext(Context context, boolean trialVersion)
	{
		return getContext(context, true, trialVersion);
	}
	
	
	public static Context getContext(Context context, boolean useShared, boolean trialVersion)
	{
		try
		{
			// If sharedContextOnly throws, the catch returns the caller's own context even when
			// useShared is true.
			if (sharedContextOnly() || useShared)
			{
				String packageName = getSharedUserId(context, trialVersion);
				
				if ( Toolkit.valueNotEmpty(packageName) )
					return context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
			}	
		}
		catch(Exception e) { }
		
		// Reached when no shared package name is found, when sharing is not requested, or after
		// any failure above.
		return context;
	}
	
	
	private static String getSharedUserId(Context context, boolean trialVersion)
	{
		String packageName = null;
		
		if (trialVersion)
			packageName = TRIAL_PACKAGENAME;
		else
		{
			try
			{
				String packageId = Toolkit.getPackageName(context);
				PackageManager manager = context.getPackageManager();
				// The sharedUserId from this package's info is used as the name of the package to
				// open. It is null when the app declares none.
				packageName = manager.getPackageInfo(packageId, 0).sharedUserId;
			}
			catch (PackageManager.NameNotFoundException e) { return null; }
		}
		
		return packageName;
	}


	public static boolean sharedContextOnly() throws Exception
	{
		Class<?> thisClass = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");
		// getBoolean(null) reads a static field. A missing field throws, and the callers handle
		// that.
		return thisClass.getField("SHARED_CONTEXT_ONLY").getBoolean(null);
	}
	
	
	public static String getPreferencesFile()
	{
		String preferenceFile = DEFAULT_PREFERENCE_FILE;
		
		try
		{
			Class<?> thisClass = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");
			// On any reflection failure, DEFAULT_PREFERENCE_FILE is kept.
			preferenceFile = (String) thisClass.getField("USER_PREFERENCE_FILE").get(null);
		}
		catch(Exception e) { }
		
		return preferenceFile;
	}
}
