package com.braneren.toolkit;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64 text of bytes and of serialized objects, as stored in the preferences.
 */
public class ToolBase64 {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Line breaks in the input are tolerated. Throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeObject(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(object);
        oos.close();
        return encodeBytes(bytes.toByteArray());
    }

}
