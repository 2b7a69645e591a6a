/*
 * Caches per-category display data for pressure ranges, indexed by category ID 0 to 6. The data is
 * labels, long labels, colours, icons and info icons. Icon IDs are set when the class loads.
 * Colours and labels need a Context and are filled only by loadResources, so their getters throw
 * NullPointerException until it has run. clearLanguageData drops the labels, so the next
 * loadResources rereads them while the colours stay cached.
 */
package com.braneren.scaless.user.ranges;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braneren.scaless.R;

public abstract class PressureRangesResources 
{
	//Range Information
	private static String[] LABELS 		= null;
	private static String[] LABELS_LONG = null;
	private static int[] COLORS			= null;
	private static int[] ICONS			= null;
	private static int[] ICONS_INFO		= null;
	
	/**
	 * Seven entries, one per category ID, including stage 3.
	 */
	static 
	{
		ICONS =
			new int[]
			{
				R.drawable.pressure_icon_tl,
				R.drawable.pressure_icon_ln,
				R.drawable.pressure_icon_n,
				R.drawable.pressure_icon_ph,
				R.drawable.pressure_icon_h1,
				R.drawable.pressure_icon_h2,
				R.drawable.pressure_icon_h3
			};
		
		ICONS_INFO =
			new int[]
			{
				R.drawable.pressure_icon_info_tl,
				R.drawable.pressure_icon_info_ln,
				R.drawable.pressure_icon_info_n,
				R.drawable.pressure_icon_info_ph,
				R.drawable.pressure_icon_info_h1,
				R.drawable.pressure_icon_info_h2,
				R.drawable.pressure_icon_info_h3
			};
	}

	
	public static void loadResources(Context context)
	{	
		Resources res = context.getResources();
		
		//Cached
		if (COLORS == null)
			loadColors(res);

		if (LABELS == null) 	
			LABELS = res.getStringArray(R.array.pressure_ranges);
		
		if (LABELS_LONG == null)
			LABELS_LONG	= res.getStringArray(R.array.pressure_ranges_full);
	}
	

	public static void clearLanguageData()
	{
		LABELS = null;
		LABELS_LONG = null;
	}
	

	private static void loadColors(Resources res)
	{
		// A colour entry that cannot be read as a colour becomes 0. The TypedArray is recycled
		// once it has been copied into COLORS.
		TypedArray arr = res.obtainTypedArray(R.array.pressure_range_colors);
		int count = arr.length();
		
		COLORS = new int[count];
		
		for (int i=0; i<count; i++)
			COLORS[i] = arr.getColor(i, 0);
		
		arr.recycle();
	}
	

	/**
	 * No bounds check: the ID must be within the loaded colour array.
	 */
	public static int getColorForRange(int ID)
	{
		return COLORS[ID];
	}

	public static String getLabelForRange(int ID)
	{
		return LABELS[ID];
	}
	
	
	public static int getIconForRange(int ID)
	{
		return ICONS[ID];
	}
	
	
	public static int getInfoIconForRange(int ID)
	{
		return ICONS_INFO[ID];
	}
	
	
	public static String getLongLabelForRange(int ID)
	{
		return LABELS_LONG[ID];
	}
}
