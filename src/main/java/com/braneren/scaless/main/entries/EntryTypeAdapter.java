package com.braneren.scaless.main.entries;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.braneren.scaless.R;

/**
 * Spinner adapter for entry types. All the ACTIVITY_TYPE arrays are parallel: index i in ids,
 * labels, icons and list icons must describe the same type, so they must keep the same order and
 * length.
 */
public class EntryTypeAdapter extends ArrayAdapter<String>
{
	//Activity IDs
	private static final int[] ACTIVITY_TYPE_IDS = {
		Entry.ID_WEIGHT,
		Entry.ID_EXERCISE,
		Entry.ID_PRESSURE,
		Entry.ID_CHOLESTEROL,
		Entry.ID_MEASUREMENTS
    };

	//Activity text
	public static final int[] ACTIVITY_TYPE_LABELS = {
    	R.string.entry_weight,
    	R.string.entry_exercise,
    	R.string.entry_pressure,
    	R.string.entry_cholesterol,
    	R.string.entry_measurements
    };

	//Activity icons
	public static final int[] ACTIVITY_TYPE_ICONS = {
    	R.drawable.act_weight,
    	R.drawable.act_phy_act,
    	R.drawable.act_blood,
    	R.drawable.act_cholesterol,
    	R.drawable.act_measurements
    };
    
    public static final int[] ACTIVITY_TYPE_LIST_ICONS = {
    	R.drawable.act_weight_list,
    	R.drawable.act_phy_act_list,
    	R.drawable.act_blood_list,
    	R.drawable.act_cholesterol_list,
    	R.drawable.act_measurements_list
    };
	
    /**
     * Both caches are built on first use and kept for the life of the process. The labels come
     * from the context of the first caller.
     */
    private static String[] LOADED_LABELS = null;
    private static SparseIntArray ACTIVITY_ID_TO_POSITION = null;
    
    /**
     * Constructor - Initializes the EntryTypeAdapter object with values from the provided resource list
     * @param v_context
     */
    public EntryTypeAdapter(Context v_context)
    {
    	//Pass through
    	super(v_context, R.layout.spinner_element);
        
    	//Specify custom list layout
    	setDropDownViewResource(R.layout.spinner_choice);
    	// Labels are added in array order, so adapter position i matches ACTIVITY_TYPE_IDS[i] for
    	// getItemId.
    	loadValues(v_context);
    }
    
    /**
     * This method is responsible for loading values from the resource list
     * @param v_context
     */
    private void loadValues(Context v_context)
    {
    	for(int label : ACTIVITY_TYPE_LABELS)
    	{
        	String type = v_context.getString(label);
            add(type);
    	}
    }
    
    /**
     * Overridden ArrayAdapter method - Returns an integer ID for the adapter at the specified position in the adapter list
     */
    @Override
    public long getItemId(int position)
    {
    	// The item id is the entry type id rather than the position. That lets Entry.getSelection
    	// return the type directly.
    	return ACTIVITY_TYPE_IDS[position];
    }
    
    /**
     * This method converts from a unique entry ID type to its matching position in the activity type list
     * @param v_activityId
     * @return
     */
    public static int getPositionFromId(int v_activityId)
    {
    	SparseIntArray keys = getActivityToIdPositionMap();
    	// Ids not in ACTIVITY_TYPE_IDS map to position 0, the weight entry.
    	return keys.get(v_activityId, 0);
    }
    
    /**
     * This method returns the matching resource text for the specified resource ID
     * @param v_id
     * @param v_context
     * @return
     */
    public static String getResourceForId(int v_id, Context v_context)
    {
    	String str = "";
    	
    	try
    	{
    		// UNDEFINED gives an empty string. Any exception during the lookup also leaves the
    		// result as "".
    		if(v_id != Entry.UNDEFINED)
        	{
    			String[] labels = getLoadedLabels(v_context);
        		int pos = getPositionFromId(v_id);
        		
    			str = labels[pos];
        	}
    	}
    	catch(Exception ex) { }
    	
    	return str;
    }
    
    /**
     * This method loads the activity type labels from the constant resource file (for quick access)
     * @param v_context
     * @return
     */
    public static String[] getLoadedLabels(Context v_context)
    {
    	if(LOADED_LABELS == null)
    	{
	    	int size = ACTIVITY_TYPE_LABELS.length;
	    	LOADED_LABELS = new String[size];
	    	
	    	for(int i = 0; i < size; i++)
	    	{
	    		int res = ACTIVITY_TYPE_LABELS[i];
	    		LOADED_LABELS[i] = v_context.getString(res);
	    	}
    	}
    	
    	return LOADED_LABELS;
    }
    
    /**
     * This method returns an integer array containing the activity types represented by this adapter
     * @return
     */
    public static int[] getActivtyTypes()
    {
    	return ACTIVITY_TYPE_IDS;
    }
    
    /**
     * This method returns the number of elements available in this adapter
     * @return
     */
    public static int getActivtyTypeCount()
    {
    	return ACTIVITY_TYPE_IDS.length;
    }
    
    /**
     * This method creates a SparseIntArray to associate activity IDs with their list position
     * @return
     */
    private static SparseIntArray getActivityToIdPositionMap()
    {
    	if(ACTIVITY_ID_TO_POSITION == null)
    	{
    		ACTIVITY_ID_TO_POSITION = new SparseIntArray();
        	int size = ACTIVITY_TYPE_IDS.length;
        	
        	for(int i = 0; i < size; i++)
        	{
        		int key = ACTIVITY_TYPE_IDS[i];
        		ACTIVITY_ID_TO_POSITION.put(key, i);
        	}
    	}
    	
    	return ACTIVITY_ID_TO_POSITION;
    }
}
