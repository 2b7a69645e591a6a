/*
 * Wrappers that show a Toast from a string resource or text, long by default; each call makes and
 * shows a new Toast.
 */
package com.braneren.ui;

import android.content.Context;
import android.widget.Toast;

public class Notifier {

    public static void showToast(Context context, int textRes) {

        String text = context.getString(textRes);
        showToast(context, text);
    }

    public static void showToast(Context context, String text) {

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * shortLength picks LENGTH_SHORT, else LENGTH_LONG like the other overloads.
     */
    public static void showToast(Context context, int textRes, boolean shortLength) {

        String text = context.getString(textRes);
        Toast toast = Toast.makeText(context, text, shortLength ? Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
        toast.show();
    }
}
