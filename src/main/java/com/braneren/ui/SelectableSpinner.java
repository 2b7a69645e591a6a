package com.braneren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports a selection again when its multi-select position is picked while already
 * selected, so that an entry such as "by date" can be chosen repeatedly.
 */
public class SelectableSpinner extends Spinner {

    private int multiSelectPosition = -1;

    public SelectableSpinner(Context context) {
        super(context);
    }

    public SelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMultiSelectPosition(int position) {
        multiSelectPosition = position;
    }

    @Override
    public void setSelection(int position) {

        boolean reselected = (position == getSelectedItemPosition());
        super.setSelection(position);
        reportReselection(reselected, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {

        boolean reselected = (position == getSelectedItemPosition());
        super.setSelection(position, animate);
        reportReselection(reselected, position);
    }

    /**
     * A plain Spinner stays silent when the selected item is picked again.
     */
    private void reportReselection(boolean reselected, int position) {

        OnItemSelectedListener listener = getOnItemSelectedListener();

        if (reselected && position == multiSelectPosition && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
