/*
 * Shows entries in an expandable list whose groups are all kept open, with each entry as a child
 * row. Initialization builds an EntryAdapter for selectedDate and filterCondition, attaches it and
 * wires clicks, a context menu and a scroll listener. When the bottom of the list comes into view,
 * the scroll listener pages in further dates until the adapter reports there are none. Edits open
 * an EntryDialog, and removals wait for a ConfirmationDialog before deleting. Each insert, update
 * or confirmed delete ends with the abstract reportEntriesChanged so the subclass can refresh.
 */
package com.braneren.scaless.main.subviews;

import android.content.ContentValues;
import android.database.SQLException;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.dialogs.EntryDialog;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.adapters.EntryAdapter;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

/**
 * A sub activity that presents the daily entries.
 *
 */
public abstract class MainList extends MenuActivity
{
    // Config.
    public static final int DAYS_DISPLAYED = 7;
    public static final int MAXIMUM_ENTRY_COUNT = 100;
    
    // UI.
    protected EntryAdapter entryAdapter;
    /**
     * Assigned only in loadDailyEntries, so it stays null until initializeUI has run
     * prepareListView; every method that touches the list must run after that.
     */
    private ExpandableListView listView;
    
    // Logic.
    protected String currentDate;
    /**
     * Passed to the adapter on the first load and on every reloadEntires, so a new value only
     * shows after a reload.
     */
    protected String selectedDate;
    protected float dailyTotal = -1;
    protected float dailyTarget = -1;
    /**
     * Null by default; the same value goes to both loadEntries and loadFollowingDates, so paged-in
     * dates use the same filter as the first page.
     */
    protected String filterCondition = null;
    /**
     * Starts true so the first scroll to the bottom can page; it turns false once the adapter
     * reports no further dates and is set back to true only by reloadEntires.
     */
    private boolean entriesLoaded = true;

    // Context.
    private static final int CONTEXT_EDIT = 0;
    /**
     * Item ids matched in onContextItemSelected; the order argument puts edit first and remove
     * second.
     */
    private static final int CONTEXT_REMOVE = 1;

    // Constants.
    private static final String TAG_REMOVE_ENTRY = "removeEntry";

    // ----------------------------------------------------------------------------------------------------------------
    // Initialization.
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void initializeUI()
    {
        super.initializeUI();
        prepareListView();
    }

    /**
     * Overridable hook; an override that does not call this version leaves listView and
     * entryAdapter null, and updateEmptyLabel in onResume then fails.
     */
    protected void prepareListView()
    {
        loadDailyEntries();
    }

    private void loadDailyEntries()
    {
        // Retrieve views.
        listView = (ExpandableListView) findViewById(android.R.id.list);
        // The footer is added before setAdapter, since older ListView versions reject footers
        // added after an adapter is set.
        setListFooterView();

        // Prepare adapters.
        entryAdapter = new EntryAdapter(this);
        // Entries are loaded before the adapter is attached, so the list's first layout already
        // has its groups.
        entryAdapter.loadEntries(selectedDate, filterCondition);
        listView.setAdapter((ExpandableListAdapter) entryAdapter);

        // Add Listeners.
        OnChildClickListener entryClickListener = getEntryListClickListener();
        listView.setOnChildClickListener(entryClickListener);

        listView.setOnGroupClickListener(new OnGroupClickListener()
        {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Consuming every group click means tapping a header never collapses it, which
                // keeps all children visible together with expandEntries.
                return true; // Stop groups from collapsing.
            }
        });

        // Prepare the CONTEXT_MENU.
        registerForContextMenu(listView);

        // Disable Overscroll.
        UIToolkit.disableOverScroll(listView);

        // PULL TO REFRESH.
        enableLoadingOnScroll();

        // Expand the groups.
        expandEntries();
    }

    private void loadFollowingEntries(boolean ignoreDialog)
    {
        // Once the adapter has reported nothing more, scroll events at the bottom do nothing
        // instead of querying again.
        if(entriesLoaded)
        {
            // Leads to more loads until there are no further entries to load.
            entriesLoaded = entryAdapter.loadFollowingDates(filterCondition);
            // Groups the adapter adds start collapsed, so every group is expanded again, the
            // earlier ones included.
            expandEntries();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // UI Components.
    // ----------------------------------------------------------------------------------------------------------------

    private void setListFooterView()
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Passing the list as parent with attachToRoot false gives the footer layout params from
        // the list without attaching it; addFooterView does the attaching.
        ImageView footerView = (ImageView) layoutInflater.inflate(R.layout.main_listview_footer, listView, false);
        listView.addFooterView(footerView);
    }

    public void doNothing(View view)
    {
        // Disable clicking on items on the footer.
    }

    /**
     * Reloads all entries.
     */
    protected void reloadEntires()
    {
        // Reload.
        entriesLoaded = true;
        // The flag is reset first so paging can resume after the list has been rebuilt.
        entryAdapter.loadEntries(selectedDate, filterCondition);
        expandEntries();
        // The group count can drop to zero after a reload, so the empty label is refreshed here as
        // well.
        updateEmptyLabel();
    }

    /**
     * Expands all entries.
     */
    private void expandEntries()
    {
        // Read once; the loop expands indexes 0 to groupCount - 1, and none when the adapter is
        // empty.
        int groupCount = entryAdapter.getGroupCount();

        for(int i = 0; i < groupCount; i++)
        {
            listView.expandGroup(i);
        }
    }

    /**
     * @return OnChildClickListener to add to the entry listview.
     */
    protected OnChildClickListener getEntryListClickListener()
    {
        return new OnChildClickListener()
        {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Retrieve entry.
                Entry entry = (Entry) entryAdapter.getChild(groupPosition, childPosition);

                // EDIT Entry.
                editEntry(entry);

                // Returning true marks the click as handled.
                return true;
            }
        };
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Context Menu Implementation.
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
    {
        if(view.getId() == android.R.id.list)
        {
            ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);

            // Group headers get no menu items, so a long press on a date header shows no context
            // menu.
            if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            {
                // Only modify child views.
                menu.add(0, CONTEXT_EDIT, 0, getString(R.string.context_edit));
                menu.add(0, CONTEXT_REMOVE, 1, getString(R.string.context_remove));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        // The group and child indexes are unpacked from the same packed position; the child index
        // only has meaning when the type is CHILD, which the check below ensures.
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            // Retrieve entry.
            Entry entry = (Entry) entryAdapter.getChild(groupPosition, childPosition);

            switch (item.getItemId())
            {
                case CONTEXT_EDIT:
                    editEntry(entry);
                    break;

                case CONTEXT_REMOVE:
                    removeEntry(entry);
                    break;
            }
        }
        
        return true;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Data Methods.
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * @param entry Entry object to update.
     */
    private void editEntry(Entry entry)
    {
        EntryDialog entryDialog = EntryDialog.newInstance(entry, this);
        entryDialog.show(this, EntryDialog.TAG);
    }

    /**
     * @param entry Entry to remove.
     */
    private void removeEntry(Entry entry)
    {
        // The id travels through the ConfirmationDialog as text and comes back as the id argument
        // of confirmationReceived; for example, entryId 42 becomes "42" and is what deleteEntry
        // receives.
        String id = Integer.toString(entry.entryId);
        ConfirmationDialog.showNewInstance(this, TAG_REMOVE_ENTRY, R.string.event_remove_title, R.string.event_remove_text, id, true);
    }

    @Override
    public void confirmationReceived(String tag, String id)
    {
        // The tag match ignores case; any other tag is passed on to the parent class.
        if(TAG_REMOVE_ENTRY.equalsIgnoreCase(tag))
        {
            // The delete runs only after the user confirms, and the subclass is told right away so
            // it can refresh.
            DatabaseEntries.deleteEntry(id);
            reportEntriesChanged();
        }
        else
        {
            super.confirmationReceived(tag, id);
        }
    }

    /**
     * @param object ContentValues of a new entry to form an Entry.
     */
    public void insertElementViaDialog(Object object)
    {
        // The dialog hands back an Object; anything other than ContentValues throws a
        // ClassCastException here.
        ContentValues entryCV = (ContentValues) object;

        // Insert CV's.
        safeEventInsert(entryCV);
        
        reportEntriesChanged();
    }

    /**
     * @param entryValues Contentvalues of event to insert safely.
     */
    protected void safeEventInsert(ContentValues entryValues)
    {
        try
        {
            DatabaseEntries.insertEntry(entryValues);
        }
        catch(SQLException e)
        {
            // The failure only shows a toast and is not rethrown, so insertElementViaDialog still
            // calls reportEntriesChanged.
            Toast.makeText(this, getString(R.string.error_entry), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param object ContentValues of a new entry to update.
     */
    public void updateElementViaDialog(Object object)
    {
        ContentValues entryCV = (ContentValues) object;

        // Update.
        DatabaseEntries.updateEntry(entryCV);

        reportEntriesChanged();
    }

    @Override
    public void deleteElementViaDialog(Object object)
    {
        // A delete from the dialog takes the same confirmation path as the context menu, so
        // nothing is removed until the user confirms.
        Entry entry = (Entry) object;
        removeEntry(entry);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Helpers.
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Loads further entries once the end of the list is reached.
     */
    private void enableLoadingOnScroll()
    {
        // Scrolling loader.
        listView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Check last item.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // An empty list has no bottom to reach, so no load is attempted.
                if(totalItemCount == 0)
                {
                    return;
                }

                // Check conditions for calculation.
                if(lastInScreen == totalItemCount)
                {
                    // True when the list is also scrolled to the top, that is, all rows fit on one
                    // screen.
                    boolean ignoreDialog = firstVisibleItem == 0;
                    loadFollowingEntries(ignoreDialog);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming may follow changes made elsewhere, so the empty label is checked again.
        updateEmptyLabel();
    }

    /**
     * Shows the empty label when there are no entries.
     */
    protected void updateEmptyLabel()
    {
        // The label is shown only when the adapter has no groups.
        boolean activitesPresent = entryAdapter.getGroupCount() > 0;
        UIToolkit.setNotGone(this, R.id.main_list_view_empty, !activitesPresent);
    }

    /**
     * Reloads all the data that needs to be processed and kept between refreshes.
     */
    protected abstract void reloadDailyData();

    /**
     * Reports that entries were added, modified or removed.
     */
    protected abstract void reportEntriesChanged();
}
