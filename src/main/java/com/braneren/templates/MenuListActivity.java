package com.braneren.templates;

import android.widget.ListView;
import android.widget.TextView;

/**
 * Menu screen built around the list with the id android.R.id.list and its empty view
 * android.R.id.empty.
 */
public abstract class MenuListActivity extends MenuActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void initializeUI() {

        super.initializeUI();
        setListEmptyView(getListView());
        prepareListView();
    }

    /**
     * Fills the list; called once the layout is in place.
     */
    protected void prepareListView() {
    }

    protected void setListEmptyView(ListView listView) {

        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        int emptyText = getEmptyListString();

        if (emptyView != null && emptyText != 0) {
            emptyView.setText(emptyText);
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * String resource shown while the list is empty; 0 keeps the layout's text.
     */
    protected int getEmptyListString() {
        return 0;
    }
}
