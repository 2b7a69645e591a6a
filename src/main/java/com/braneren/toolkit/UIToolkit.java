/*
 * Static helpers for Android views: they find views by id under an Activity or View and set text,
 * visibility, fonts and NumberPicker dividers, and most of them skip a missing target instead of
 * throwing. The float setters format through Toolkit and leave the view unchanged for negative
 * input, while the id-based float setText methods blank the field for values at or below -1.
 * setFont walks a view tree recursively, and setPickerDividerColor walks one to reach each
 * NumberPicker, which adjustNumberPicker changes by reflection. Most reflection errors are caught
 * and ignored, so those calls leave the view unchanged when they fail.
 */
package com.braneren.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braneren.scaless.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UIToolkit {

    /**
     * Returns the view already inflated under viewId, or else inflates the stub; a stub is removed
     * from the hierarchy once inflated, so the inflated layout must carry viewId or a second call
     * finds neither view and throws.
     */
    public static View inflateStub(Activity parent, int viewId, int stubId) {

        View resultView = parent.findViewById(viewId);

        if (resultView == null) {
            ViewStub viewStub = (ViewStub)parent.findViewById(stubId);
            resultView = viewStub.inflate();
        }

        return resultView;
    }

    /**
     * Reads the screen density bucket in dots per inch from the resources' display metrics, e.g.
     * 120 for DENSITY_LOW or 160 for DENSITY_MEDIUM.
     */
    public static int getDPI(Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi;
    }

    public static boolean isLDPI(Context context) {

        // Exact match only: any other reported density counts as not low.
        return (getDPI(context) == DisplayMetrics.DENSITY_LOW);
    }

    /**
     * Calls setOverScrollMode(OVER_SCROLL_NEVER) through reflection, so a view whose class lacks
     * that method or field throws inside the try and is left unchanged.
     */
    public static void disableOverScroll(View view) {

        try {
            Class<?> viewClass = view.getClass();
            Method setOverScroll = viewClass.getMethod("setOverScrollMode", Integer.TYPE);

            if (setOverScroll != null) {
                // The constant is looked up on the view's runtime class; reading a static field
                // ignores the instance argument.
                int OVER_SCROLL_NEVER = (Integer) viewClass.getField("OVER_SCROLL_NEVER").get(view);
                setOverScroll.invoke(view, OVER_SCROLL_NEVER);
            }
        } catch (Exception e) { } // fail silently
    }


    /**
     * Loads the regular and bold typefaces from the app's assets on every call, then applies them
     * to the whole subtree rooted at view.
     */
    public static void setFont(View view, Context context) {

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf");
        setFont(view, typeface, typefaceBold);
    }

    /**
     * Depth-first: a TextView, including subclasses such as Button or EditText, gets the bold face
     * if its current one is bold and the regular face otherwise; a group passes both faces to each
     * child; any other view is left alone.
     */
    private static void setFont(View view, Typeface typeface, Typeface typefaceBold) {

        if (view instanceof TextView) {

            TextView textView = (TextView) view;

            Typeface previousTypeface = textView.getTypeface();
            // getTypeface can return null when none was set, which counts as not bold.
            if (previousTypeface != null && previousTypeface.isBold()) {
                textView.setTypeface(typefaceBold);
            } else {
                textView.setTypeface(typeface);
            }

        } else if (view instanceof ViewGroup) {

            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = group.getChildAt(i);
                setFont(child, typeface, typefaceBold);
            }
        }
    }

    /**
     * Negative values leave the current text in place; zero and above go through
     * Toolkit.getShortFormattedFloat, and a null view is skipped.
     */
    public static void setFormattedFloat(TextView textView, float value) {

        if (value >= 0f) {
            String formattedValue = Toolkit.getShortFormattedFloat(value);

            if (textView != null) {
                textView.setText(formattedValue);
            }
        }
    }

    /**
     * Used by both float setText overloads; their value > -1 test lets values between -1 and 0
     * through, but this check drops them, so e.g. -0.5 neither sets nor clears the text.
     */
    public static void setShortFormattedFloat(TextView textView, float value) {

        if (value >= 0f) {
            String formattedValue = Toolkit.getShortFormattedFloat(value);

            if (textView != null) {
                textView.setText(formattedValue);
            }
        }
    }

    /**
     * Same rules with Toolkit.getFormattedWeight: a negative value or a null view changes nothing.
     */
    public static void setFormattedWeight(TextView textView, float value) {

        if (value >= 0f) {
            String formattedValue = Toolkit.getFormattedWeight(value);

            if (textView != null) {
                textView.setText(formattedValue);
            }
        }
    }

    /**
     * The kg flag is passed straight to Toolkit.getFormattedWeight; otherwise as the overload
     * above.
     */
    public static void setFormattedWeight(TextView textView, float value, boolean kg) {

        if (value >= 0f) {
            String formattedValue = Toolkit.getFormattedWeight(value, kg);

            if (textView != null) {
                textView.setText(formattedValue);
            }
        }
    }

    /**
     * Shows the view or removes it from layout (GONE, taking no space); a missing id is ignored by
     * the null check in the View overload.
     */
    public static void setNotGone(View source, int viewId, boolean visible) {

        View target = source.findViewById(viewId);
        setNotGone(target, visible);
    }

    public static void setNotGone(View view, boolean visible) {

        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Activity variant: the lookup searches the activity's content view.
     */
    public static void setNotGone(Activity parent, int viewId, boolean visible) {

        View target = parent.findViewById(viewId);
        setNotGone(target, visible);
    }

    /**
     * Like setNotGone, but a hidden view keeps its layout space (INVISIBLE).
     */
    public static void setNotInvisible(View source, int viewId, boolean visible) {

        View target = source.findViewById(viewId);
        setNotInvisible(target, visible);
    }

    public static void setNotInvisible(View view, boolean visible) {

        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
        }
    }

    /**
     * Precondition: targetId must name a TextView below view, or the lookup's null result or the
     * cast throws.
     */
    public static String getText(View view, int targetId) {

        TextView textView = (TextView)view.findViewById(targetId);
        CharSequence text = textView.getText();
        return text.toString();
    }

    /**
     * Empty or malformed text is left to Toolkit.safeFloatParse; the same TextView precondition as
     * getText applies.
     */
    public static float getFloat(View view, int targetId) {

        TextView textView = (TextView)view.findViewById(targetId);
        return Toolkit.safeFloatParse(textView);
    }

    /**
     * Values above -1 are formatted, while -1 and below clear the field, e.g. -1 gives empty text
     * and 2.5 its short format. Returns the view for further changes; a missing view throws in the
     * clearing branch.
     */
    public static TextView setText(View view, int targetId, float value) {

        TextView textView = (TextView)view.findViewById(targetId);

        if (value > -1) {
            setShortFormattedFloat(textView, value);
        } else {
            textView.setText("");
        }

        return textView;
    }

    /**
     * A missing target is skipped silently.
     */
    public static void setText(View view, int targetId, String value) {

        TextView textView = (TextView)view.findViewById(targetId);

        if (textView != null) {
            textView.setText(value);
        }
    }

    public static void setText(Activity activity, int targetId, String value) {

        TextView textView = (TextView)activity.findViewById(targetId);

        if (textView != null) {
            textView.setText(value);
        }
    }

    /**
     * Activity twin of setText(View, int, float) with the same -1 threshold, but it returns
     * nothing.
     */
    public static void setText(Activity activity, int targetId, float value) {

        TextView textView = (TextView)activity.findViewById(targetId);

        if (value > -1) {
            setShortFormattedFloat(textView, value);
        } else {
            textView.setText("");
        }
    }

    /**
     * textResource is a string resource id resolved by TextView.setText(int); an unknown id throws
     * Resources.NotFoundException.
     */
    public static void setTextRes(View view, int targetId, int textResource) {

        TextView textView = (TextView)view.findViewById(targetId);

        if (textView != null) {
            textView.setText(textResource);
        }
    }

    public static void setTextRes(Activity activity, int targetId, int textResource) {

        TextView textView = (TextView)activity.findViewById(targetId);

        if (textView != null) {
            textView.setText(textResource);
        }
    }

    /**
     * Fills a date separator's three text fields from one Calendar: month and year, day of month,
     * and upper-cased weekday, all in Toolkit.getLocale(). An empty dateString leaves the calendar
     * at the current moment, so the separator shows today.
     */
    public static void setSeparatorDate(View separator, String dateString) {

        Calendar calendar = Calendar.getInstance();

        if (Toolkit.valueNotEmpty(dateString)) {
            Date date = DateToolkit.getDateFromString(dateString);
            calendar.setTime(date);
        }

        String monthPattern, weekdayPattern;

        // From Gingerbread on, the stand-alone month form is used; earlier versions use MMMM.
        // The weekday stays EEEE: the stand-alone "cccc" is refused by Java's SimpleDateFormat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            monthPattern = "LLLL yyyy";
            weekdayPattern = "EEEE";
        } else {
            monthPattern = "MMMM yyyy";
            weekdayPattern = "EEEE";
        }

        SimpleDateFormat monthFormatter = new SimpleDateFormat(monthPattern, Toolkit.getLocale());
        String monthAndYear = monthFormatter.format(calendar.getTime());
        setText(separator, R.id.separator_date, monthAndYear);

        // Integer.toString writes the day without padding, e.g. 7 rather than 07.
        int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String dayText = Integer.toString(dayOfTheMonth);
        setText(separator, R.id.separator_day, dayText);

        SimpleDateFormat weekdayFormatter = new SimpleDateFormat(weekdayPattern, Toolkit.getLocale());
        String weekday = weekdayFormatter.format(calendar.getTime());
        // Upper-casing with the formatter's locale keeps that language's case rules.
        weekday = weekday.toUpperCase(Toolkit.getLocale());

        setText(separator, R.id.separator_weekday, weekday);
    }

    /**
     * Recursively searches the group for NumberPickers, such as the wheels inside the TimePicker
     * that FormDialog passes in, and swaps each one's divider drawable. An exception ends the walk
     * silently, so pickers not yet reached keep their default divider.
     */
    public static void setPickerDividerColor(DialogFragment fragment, ViewGroup view) {

        try {
            //this should run on APIs 11+
            int childCount = view.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View subview = view.getChildAt(i);

                if (subview instanceof NumberPicker) {
                    adjustNumberPicker(fragment, (NumberPicker)subview);

                } else if (subview instanceof ViewGroup) {
                    setPickerDividerColor(fragment, (ViewGroup)subview);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Finds the private mSelectionDivider field by name among NumberPicker's declared fields and
     * overwrites it with R.drawable.picker_separator. If no field has that name, the loop ends
     * with no change. The fragment only supplies Resources, and a failure there or in set is
     * ignored.
     */
    public static void adjustNumberPicker(DialogFragment fragment, NumberPicker picker) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // Required before set because the field is private.
                pf.setAccessible(true);

                try {
                    pf.set(picker, fragment.getResources().getDrawable(R.drawable.picker_separator));
                } catch (Exception e) { }

                // Only one field can have this name, so scanning stops.
                break;
            }
        }
    }
}
