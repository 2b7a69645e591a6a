/*
 * Stand-in for Simon Vig Therkildsen's NumberPicker backport (net.simonvt.numberpicker), written
 * for this project's build. It is not the library itself: it is the platform picker under the
 * backport's name.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform {@link android.widget.NumberPicker} under the backport's name. The app uses it only
 * below API 11.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
