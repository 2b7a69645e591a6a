/*
 * Fills each list row from a cursor row. Column 0 is a date string shown in formatted form, column
 * 1 is a left value and, for cursors with more than three columns, column 2 is a right value.
 * newView inflates the row layout and applies the font once per new row, and bindView sets the
 * texts each time a row is shown or reused.
 */
package com.braneren.scaless.charts.subview;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braneren.scaless.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class ChartsEntryListAdapter extends CursorAdapter
{
    public ChartsEntryListAdapter(Context context, Cursor aCursor)
    {
        super(context, aCursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        String theDate = cursor.getString(0);
        String formattedDate = DateToolkit.getFormattedDate(theDate, context);
        UIToolkit.setText(view, R.id.chart_list_date, formattedDate);

        float leftValue = cursor.getFloat(1);
        String leftText = "-";
        // A zero or negative value shows "-" instead of a formatted length, so an empty slot does
        // not appear as a number.
        if (leftValue > 0.f)
            leftText = Toolkit.getFormattedLength(leftValue);
        UIToolkit.setText(view, R.id.chart_list_left, leftText);

        // Four or more columns mark a two-value row. The right field's visibility follows this
        // flag, and its text is set only when the flag holds.
        boolean isDualEntry = cursor.getColumnCount() > 3;
        UIToolkit.setNotGone(view, R.id.chart_list_right, isDualEntry);

        if (isDualEntry)
        {
            float rightValue = cursor.getFloat(2);
            String rightText = "-";
            if (rightValue > 0.f)
                rightText = Toolkit.getFormattedLength(rightValue);
            UIToolkit.setText(view, R.id.chart_list_right, rightText);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View entryView = inflater.inflate(R.layout.charts_entry_row, parent, false);
        UIToolkit.setFont(entryView, context);
        return entryView;
    }
}
