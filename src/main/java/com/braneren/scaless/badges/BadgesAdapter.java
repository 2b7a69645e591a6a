/*
 * Fills one list row per cursor row, reading start and end dates from columns 1 and 2 and start
 * and end weights from columns 4 and 5. CursorAdapter calls newView to inflate a row with the app
 * font, then bindView to write the signed total change, both weights, both dates, the length in
 * days and the average weekly change into it.
 */
package com.braneren.scaless.badges;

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

public class BadgesAdapter extends CursorAdapter {

    public BadgesAdapter(Context context, Cursor c) {
        // Flags 0 registers no content observer on the cursor.
        super(context, c, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        float startWeight = cursor.getFloat(4);
        float endWeight = cursor.getFloat(5);
        float weightChange = endWeight - startWeight;

        String weightChangeText = getFormattedWeightChange(weightChange);

        // The same signed total change text goes into two views.
        UIToolkit.setText(view, R.id.badge_weight_change_frame, weightChangeText);
        UIToolkit.setText(view, R.id.badge_weight, weightChangeText);

        UIToolkit.setText(view, R.id.badge_start_weight, Toolkit.getFormattedWeightWithUnit(startWeight));
        UIToolkit.setText(view, R.id.badge_end_weight, Toolkit.getFormattedWeightWithUnit(endWeight));

        String startDate = cursor.getString(1);
        String endDate = cursor.getString(2);

        UIToolkit.setText(view, R.id.badge_start_date, DateToolkit.getFormattedDate(startDate, context));
        UIToolkit.setText(view, R.id.badge_end_date, DateToolkit.getFormattedDate(endDate, context));

        long planDaysCount = DateToolkit.getDaysBetweenDates(startDate, endDate);
        String planLength = context.getString(R.string.badge_dialog_length, planDaysCount);
        UIToolkit.setText(view, R.id.badge_length, planLength);

        // Divides the total change by the plan length in weeks, and Math.max turns a zero-day plan
        // into one day. Example: -3 over 21 days gives -3 / 3 = -1 per week, while -0.5 within a
        // single day gives -0.5 / (1/7) = -3.5.
        float weightChangeRate = weightChange / ((Math.max(planDaysCount, 1)) / 7f);

        weightChangeText = getFormattedWeightChange(weightChangeRate);
        weightChangeText += context.getString(R.string.weight_weekly_change_rate);

        UIToolkit.setText(view, R.id.badge_weekly_change, weightChangeText);
    }

    /**
     * Adds "+" only when the value is above zero; zero and negative values keep whatever the
     * shared formatter returns.
     */
    public static String getFormattedWeightChange(float weightValue) {
        String formattedWeightValue = Toolkit.getFormattedWeightWithUnit(weightValue);

        if (weightValue > 0) {
            formattedWeightValue = "+" + formattedWeightValue;
        }

        return formattedWeightValue;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater layoutInflator = LayoutInflater.from(context);

        View rowView = layoutInflator.inflate(
                R.layout.badges_row, parent, false);

        // The font is applied once at inflate time; reused rows keep it because bindView only sets
        // text.
        UIToolkit.setFont(rowView, context);
        return rowView;
    }
}
