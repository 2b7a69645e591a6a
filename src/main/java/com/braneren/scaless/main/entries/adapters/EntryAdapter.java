/*
 * Feeds an expandable list with entries grouped by date: each group is one date, and its children
 * are the entries DatabaseEntries returns for that date. loadEntries replaces the whole dataset,
 * choosing a date range from splitDate and the previous load, while loadFollowingDates appends
 * further dates after the last one loaded. Both go through loadEntriesForDate, which keeps the
 * dates and entryDataset vectors at matching indexes and advances mostRecentDate and
 * totalEntryCount. Group views show the date, and each Entry fills its own child row.
 */
package com.braneren.scaless.main.entries.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.subviews.MainList;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class EntryAdapter extends BaseAdapter implements ExpandableListAdapter
{
	/**
	 * Group labels; index i holds the date whose entries sit at index i of entryDataset, so the
	 * two must only grow together through loadEntriesForDate.
	 */
	private Vector<String> dates = new Vector<String>();
	private Vector<Entry[]> entryDataset = new Vector<Entry[]>();
	private Context context;
	private LayoutInflater layoutInflater;
	
	/**
	 * previouslySelectedDate remembers the split date of the last full load; mostRecentDate is the
	 * last date appended, which is where paging continues.
	 */
	private String previouslySelectedDate = "", mostRecentDate = "";
	/**
	 * Sum of the children across all groups, checked against MainList.MAXIMUM_ENTRY_COUNT to stop
	 * paging.
	 */
	private int totalEntryCount = 0;
	
	public EntryAdapter(DefaultActivity parent)
	{
		context = parent;
		layoutInflater = parent.getLayoutInflater();
	}
	
	public void loadEntries(String splitDate, String query)
	{
		totalEntryCount = 0;
		
		//Use the ending date of the currently loaded entry cluster if the caller passes the previous split date:
		String endingDate = getOverrideDate(splitDate);
		// Must follow getOverrideDate, which reads the old mostRecentDate; each loaded date
		// overwrites it again below.
		mostRecentDate = splitDate;
		
		String[] importedDates = getDatesCursor(splitDate, query, endingDate);

		int dateCount = importedDates.length;
		// Fresh vectors rather than clearing, so a reload drops every earlier group before the new
		// dates are appended.
		entryDataset = new Vector<Entry[]>(dateCount);
		dates = new Vector<String>(dateCount);
		
		for (String date : importedDates) loadEntriesForDate(date, query);
		
		previouslySelectedDate = splitDate;
		notifyDataSetChanged();
	}

	/**
	 * The same split date as the last load (ignoring case) means a reload, so the range reaches up
	 * to the last date already shown; any other date, or no previous load, gives an empty ending
	 * date and so a fresh fixed-size page.
	 */
	private String getOverrideDate(String splitDate)
	{
		boolean loadMoreDates = Toolkit.valueNotEmpty(previouslySelectedDate) && previouslySelectedDate.equalsIgnoreCase(splitDate);
		if (loadMoreDates)
		{
			return mostRecentDate;
		}
		else
		{
			return "";
		}
	}

	private String[] getDatesCursor( String splitDate, String query, String endingDate)
	{
		String[] dates = new String[]{};
		
		// With an ending date, keep the whole range only if it spans at least DAYS_DISPLAYED dates.
		// Otherwise fall back to the first DAYS_DISPLAYED dates from splitDate.
		if (!Toolkit.valueIsEmpty(endingDate))
		{
			dates = DatabaseEntries.getDatesCursorBetweenDates(splitDate, endingDate, query);

			if (dates.length >= MainList.DAYS_DISPLAYED)
			{return dates;}
		}
		
		dates = DatabaseEntries.getDatesCursorStartingFromStrings(splitDate, query, MainList.DAYS_DISPLAYED);
		return dates;
	}

	public void loadEntriesForDate(String date, String query)
	{
		dates.add(date);
		Entry[] dateEntries = DatabaseEntries.getEntriesForDate(date, query, true);
		entryDataset.add(dateEntries);
		
		totalEntryCount += dateEntries.length;
		// Dates are appended in the order the query returns them, so after a batch this holds the
		// last one, the start point for loadFollowingDates.
		mostRecentDate = date;
	}
	
 	public void onGroupCollapsed(int groupPosition) {}
 	public void onGroupExpanded(int groupPosition) {}
 	public long getCombinedChildId(long groupId, long childId) {return 0;}
 	public long getCombinedGroupId(long groupId) {return 0;}
 	public Object getGroup(int groupPosition){return entryDataset.get(groupPosition);}
 	public int getGroupCount() {return entryDataset.size();}
 	public long getGroupId(int groupPosition){return groupPosition;}
 	
 	public View getGroupView(int groupPosition, boolean isExpanded, View convertedView, ViewGroup parentView)
 	{
 		View currentView = getView(convertedView, R.layout.main_separator_row, parentView);
 		prepareGroupView(currentView, groupPosition);
        return currentView;
    }
	
 	/**
 	 * Reuses the recycled row when the list supplies one; otherwise inflates the layout without
 	 * attaching it, since the list adds the view itself.
 	 */
 	private View getView(View convertedView, int row, ViewGroup parentView)
 	{
 		View currentView = null;
    	if (convertedView == null) currentView = layoutInflater.inflate(row, parentView, false);
    	else currentView = convertedView;
    	return currentView;
 	}

    private void prepareGroupView(View view, int groupPosition)
    {
    	String date = dates.get(groupPosition);
    	UIToolkit.setSeparatorDate(view, date);
    }

	public Object getChild(int groupPosition, int childPosition)
	{
		Entry entries [] = entryDataset.get(groupPosition);
    	// A null array for a group gives a null child; getChildrenCount reports zero children for
    	// the same case.
    	return entries != null ? entries[childPosition] : null;
	}

 	public long getChildId(int groupPosition, int childPosition)
 	{
        Entry childItem = (Entry) getChild(groupPosition, childPosition);
        // The entry's database id serves as the child id.
        return  childItem.entryId;
    }

 	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertedView, ViewGroup parentView)
 	{
        View currentView = getView(convertedView, R.layout.main_entry_row, parentView);
        Entry childItem = (Entry) getChild(groupPosition, childPosition);
        childItem.fillEntryRow(currentView, context);
        return currentView;
    }

 	public int getChildrenCount(int groupPosition)
 	{
        Entry[] childArray = entryDataset.get(groupPosition);
        return childArray != null ? childArray.length : 0;
    }

 	public boolean isChildSelectable(int groupPosition, int childPosition){return true;}
 	public boolean areAllItemsEnabled(){return true;}

	public boolean loadFollowingDates(String query)
	{
		// Paging stops once MAXIMUM_ENTRY_COUNT entries are loaded. It returns false then, and
		// also when no further dates exist.
		if (totalEntryCount < MainList.MAXIMUM_ENTRY_COUNT)
		{
			// Starts from mostRecentDate, which each appended date advances, so repeated calls
			// move on page by page.
			String[] newDates = DatabaseEntries.getDatesCursorStartingFromStrings(mostRecentDate, query, MainList.DAYS_DISPLAYED, false);
			for (String date : newDates) loadEntriesForDate(date, query);
			notifyDataSetChanged();
			// True only if at least one new date was appended, so callers can stop asking for more
			// once nothing is left.
			return newDates.length > 0;
		}
		else
		{return false;}
	}
	
	/**
	 * Flat-list methods of BaseAdapter; the expandable list works through the group and child
	 * methods above.
	 */
	public int getCount() {return 0;}
	public Object getItem(int position) {return null;}
	public long getItemId(int position) {return 0;}
	public View getView(int position, View convertView, ViewGroup parent) {return null;}
}
