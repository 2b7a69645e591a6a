package com.braneren.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import com.braneren.scaless.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Collection of general helper methods.
 *
 */
public class Toolkit {
    /**
     * 320 dpi, the same value as DisplayMetrics.DENSITY_XHIGH.
     */
    public static final int DENSITY_XHIGH = 320;

    /* Locale values */
    private static Locale LOCALE = new Locale("pl");
    /**
     * Must stay below LOCALE, because static fields initialise in textual order and moving this up
     * would read a null locale. DecimalFormatSymbols.getInstance needs API 9, hence the check;
     * older devices fall back to default-locale symbols.
     */
    private static DecimalFormat DECIMAL_FORMAT =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            ? new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Toolkit.LOCALE))
            : new DecimalFormat("#.##");

    /**
     * Determines whether user device is in landscape mode.
     * @param context
     * @return boolean
     */
    public static boolean isLandscape(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean valueNotEmpty(String value) {
        return !Toolkit.valueIsEmpty(value);
    }

    static public boolean valueIsEmpty(String value) {
        // Only null and "" count as empty; whitespace does not.
        return (value == null || value.length() == 0);
    }

    public static int safeIntParse(String intString) {
        // -1 is also a valid parse result, so callers cannot tell a stored "-1" from a failure.
        return Toolkit.safeIntParse(intString, -1);
    }

    public static int safeIntParse(String intString, int returnIfError) {
        try{
            // parseInt rejects surrounding spaces and decimals, so " 5", "5.0" and null all give
            // returnIfError.
            returnIfError = Integer.parseInt(intString);
        } catch(Exception e) { /* Unparsable value will be passed */  }
        return returnIfError;
    }

    public static int safeIntParse(TextView element) {
        return Toolkit.safeIntParse(element, -1);
    }

    public static int safeIntParse(TextView element, int returnIfError) {
        String intString = element.getText().toString();
        return Toolkit.safeIntParse(intString, returnIfError);
    }

    public static float safeFloatParse(TextView element) {
        return Toolkit.safeFloatParse(element, -1.0f);
    }

    public static float safeFloatParse(TextView element, float returnIfError) {
        String floatString = element.getText().toString();
        return Toolkit.safeFloatParse(floatString, returnIfError);
    }

    public static float safeFloatParse(String floatString) {
        return Toolkit.safeFloatParse(floatString, -1.0f);
    }

    public static float safeFloatParse(String floatString, float returnIfError) {
        try {
            // A comma separator is accepted: "2,5" parses as 2.5. "1,234.5" becomes "1.234.5" and
            // gives returnIfError, as does null.
            floatString = floatString.replace(',','.');
            returnIfError = Float.parseFloat(floatString);
        } catch(Exception e) {
            try {
                floatString = floatString.replace('.',',');
                returnIfError = Float.parseFloat(floatString);
            } catch (Exception e1) {
                /* Unparsable value will be passed */
            }
        }
        return returnIfError;
    }

    /**
     * Returns a float with at most two decimal places.
     */
    public static String getShortFormattedFloat(float thisFloat) {
        // "#.##" keeps up to two decimals and drops trailing zeros. With Polish symbols, 142.5f
        // gives "142,5" and 3.0f gives "3". Ties round half-even, so 2.125f gives "2,12".
        return DECIMAL_FORMAT.format(thisFloat);
    }

    /**
     * Returns a standard two decimal string representation of a float.
     * @param thisFloat
     * @return
     */
    public static String getFormattedFloat(float thisFloat) {
        // Always two decimals with the device locale's separator, so 3 gives "3.00" or "3,00".
        // getShortFormattedFloat, by contrast, uses the fixed Polish symbols.
        return String.format(Toolkit.getLocale(), "%1.2f", thisFloat);
    }

    /**
     * Returns a formatted string representation of a float representing a weight in metric or imperial units.
     * @param weight
     * @return  eg. 142.5 or 241.3
     */
    public static String getFormattedWeight(float weight) {
        boolean metric = UserManager.unitIsKg();
        return Toolkit.getFormattedWeight(weight, metric);
    }

    /**
     * Returns a formatted string representation of a float representing a weight in metric or imperial units.
     * @param weight
     * @param metric
     * @return  eg. 142.5 or 241.3
     */
    public static String getFormattedWeight(float weight, boolean metric) {
        /* eg. "142.5", "241.3" */
        return Toolkit.getShortFormattedFloat(weight);
    }
    /**
     * Returns a formatted string representation of a float representing a weight in metric or imperial units.
     * @param weight
     * @return  eg. 142.5 or 241.3 kg|lbs
     */
    public static String getFormattedWeightWithUnit(float weight) {
        /* eg. "100.2 kg" or "241.3 lbs" */
        String unit = UserManager.getWeightUnitLabel();
        return String.format(Toolkit.getLocale(), "%s %s", Toolkit.getShortFormattedFloat(weight), unit);
    }

    /**
     * Returns a formatted string representation of a float representing a length in metric or imperial units.
     * @param length
     * @return  eg. 142.5 or 241.3
     */
    public static String getFormattedLength(float length) {
        /* eg. "142.5", "241.3" */
        return Toolkit.getShortFormattedFloat(length);
    }
    /**
     * Returns a formatted string representation of a float representing a length in metric or imperial units.
     * @param length
     * @return  the formatted length followed by the length unit label
     */
    public static String getFormattedLengthWithUnit(float length) {
        String unit = UserManager.getLengthUnitLabel();
        return Toolkit.getShortFormattedFloat(length) +" "+ unit;
    }

    /**
     * Serialize given Serializable object to String.
     * @param object
     * @return serialised string
     */
    public static String serialize(Serializable object) {
        // Returns "" on any failure, for instance a field that is not Serializable. Otherwise it
        // returns the Base64 text of the Java serialization bytes.
        String serializedString = "";
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(byteStream);
            oos.writeObject(object);
            serializedString = ToolBase64.encodeBytes(byteStream.toByteArray());
        } catch (Exception e) {
            /* Cannot be serialised, will return empty value */
        } finally {
            Toolkit.safeCloseStream(oos);
        }
        return serializedString;
    }

    /**
     * Safely close stream.
     * @param stream
     */
    private static void safeCloseStream(Closeable stream) {
        if (stream != null) {
            try { stream.close(); } catch (IOException e) { }
        }
    }

    /**
     * Deserialize given string to Object.
     * @param serializedString
     * @return Object
     */
    public static Object deserialize(String serializedString) {
        Object object = null;
        ObjectInputStream ois = null;
        try {
            // Null, bad Base64, or bytes that are not a serialized object all give null. A
            // serialized null gives null too, so null does not prove failure.
            byte[] data = ToolBase64.decode(serializedString);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(byteStream);
            object = ois.readObject();
        } catch (Exception e) {
            /* Cannot be deserialised, will return null object */
        } finally {
            // Closing ois also closes the byte stream beneath it.
            Toolkit.safeCloseStream(ois);
        }
        return object;
    }

    /**
     * Returns locale used within the application.
     * @return Locale
     */
    public static Locale getLocale() {
        // The device default, not the LOCALE field, which only feeds DECIMAL_FORMAT.
        return Locale.getDefault();
    }

    /**
     * Returns US locale.
     * @return Locale
     */
    public static Locale getLocaleUS() {
        return Locale.US;
    }

    /**
     * Returns package name.
     * @param context
     * @return package name
     */
    public static String getPackageName(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getPackageName();
    }

    /**
     * Returns version name.
     * @param context
     * @return version name
     */
    public static String getApplicationVersion(Context context) {
        String version = "";
        try {
            Context applicationContext = context.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();
            String applicationPackage = applicationContext.getPackageName();
            // Flags 0 ask for no extra package data. Any failure leaves version as "".
            PackageInfo pInfo = pm.getPackageInfo(applicationPackage, 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            /* No version name will be returned */
        }
        return version;
    }

    /**
     * Returns extended class of this class if exists, class itself otherwise.
     * @param thisClass - this class
     * @param nameFragment - string added to class name
     * @return Class
     */
    public static Class<?> getExtendedClass(Class<?> thisClass, String nameFragment) {
        Class<?> extendedClass;
        try {
            Package classPackage = thisClass.getPackage();
            String packageName = classPackage.getName();
            String className = packageName +"."+ nameFragment;
            // nameFragment is a simple class name looked up in thisClass's package, so for a class
            // in a.b, "FooPro" resolves a.b.FooPro. forName also initialises the class it finds.
            // Only ClassNotFoundException falls back to thisClass; other errors reach the caller.
            extendedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            extendedClass = thisClass;
        }
        return extendedClass;
    }

}
