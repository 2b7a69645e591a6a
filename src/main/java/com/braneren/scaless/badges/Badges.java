/*
 * Lists saved badges from DatabaseBadges through BadgesAdapter. Tapping a row, or choosing display
 * from the context menu, moves the adapter's cursor to that row and opens BadgeDialog from it.
 * Remove reads the row id and asks for confirmation. On confirmation under TAG_REMOVE_BADGE, the
 * badge is deleted and a fresh cursor is swapped in. The adapter field is set in prepareListView
 * and used by the later callbacks.
 */
package com.braneren.scaless.badges;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseBadges;
import com.braneren.ui.ConfirmationDialog;

public class Badges extends BadgesChart {
	
	/**
	 * Menu item ids, matched again in onContextItemSelected.
	 */
	private static final int CONTEXT_DISPLAY = 0;
	private static final int CONTEXT_REMOVE = 1;
	
	private static final String TAG_REMOVE_BADGE = "removeBadge";
	
	private BadgesAdapter badgesAdapter;
	
    /*** CORE ***/
	
	@Override
	public int getContentViewId() {
		return R.layout.badges;
	}

	@Override
	protected void prepareListView() {
		// Obtain cursor
		Cursor cursor = DatabaseBadges.getBadgesCursor();
		// Create custom adapter
		badgesAdapter = new BadgesAdapter(this, cursor);
		ListView listView = getListView();
		listView.setAdapter(badgesAdapter);
		// Set list item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Read cursor
				final Cursor cursor = badgesAdapter.getCursor();
				// The shared adapter cursor is repositioned because BadgeDialog reads whatever row
				// is current.
				cursor.moveToPosition(position);
				// Show Dialog
				BadgeDialog.showNewInstance(Badges.this, cursor);
			}
		});
		// Set Context menu
		registerForContextMenu(listView);
	}
	
	@Override
	protected void setListEmptyView(ListView listView) {
		// Set empty view
		super.setListEmptyView(listView);
		// Replaces the empty view set by the superclass with this wrapper, shown when the cursor
		// has no rows.
		View emptyViewWrapper = findViewById(R.id.list_view_empty_wrapper);
		listView.setEmptyView(emptyViewWrapper);
	}
	
	@Override
	protected int getEmptyListString() {
		return R.string.badge_list_empty;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, CONTEXT_DISPLAY, 0, getString(R.string.context_display));
		menu.add(0, CONTEXT_REMOVE, 1, getString(R.string.context_remove));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Read context info
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position comes from the long-pressed row of the list registered in prepareListView.
		int position = info.position;
		// Move cursor to desired position
		final Cursor cursor = badgesAdapter.getCursor();
		cursor.moveToPosition(position);
		// Switch action
		int menuItemId = item.getItemId();
		if (menuItemId == CONTEXT_DISPLAY) {
			displayBadge(cursor);
		} else if (menuItemId == CONTEXT_REMOVE) {
			// Column 0 of the row is the badge id carried through the confirmation to
			// confirmationReceived.
			removeBadnge(cursor);
		}
		// Returns true for any item, including ids other than the two handled.
		return true;
	}
	
	/** DISPLAY **/
	
	private void displayBadge(Cursor cursor) {
		// Launch dialog
		BadgeDialog.showNewInstance(this, cursor);
	}
	
	/** REMOVE **/
	
	private void removeBadnge(Cursor cursor) {
		// Read Cursor
		final String badgeId = cursor.getString(0);
		// Show confirmation dialog
		ConfirmationDialog.showNewInstance(this, TAG_REMOVE_BADGE, R.string.badge_remove_title, R.string.badge_remove_text, badgeId, true);
	}
	
	/** ASYNC CALLBACKS **/
	
	@Override
	public void confirmationReceived(String tag, String id) {
		// Tags are compared ignoring case; any other tag, including null, goes to the superclass.
		if (TAG_REMOVE_BADGE.equalsIgnoreCase(tag)) {
			// Remove badge and refresh list
			DatabaseBadges.deleteBadge(id);
			// A new cursor is needed after deletion, since the old one still holds the deleted
			// row.
			reloadBadges();
		} else {
			// Default
			super.confirmationReceived(tag, id);
		}
	}
	
	/** DATA **/
	
	private void reloadBadges() {
		// Obtain cursor
		Cursor cursor = DatabaseBadges.getBadgesCursor();
		// Notify adapter
		badgesAdapter.changeCursor(cursor);
	}
}
