package com.braneren.toolkit;

import java.io.Serializable;

public abstract class SerializableData implements Cloneable, Serializable{

    private static final long serialVersionUID = 5860848432448193618L;

    /**
     * Returns an empty string when encoding fails instead of throwing.
     */
    public String serialize() {
        String result = "";
        try {
            result = ToolBase64.encodeObject(this);
        }
        catch (Exception ignored) {}
        return result;
    }

    /**
     * Throws when the input cannot be read, so callers can fall back to defaults.
     */
    public static Object deserialize(String input) throws Exception {
        Object object = Toolkit.deserialize(input);
        if (object == null) throw new Exception("Unreadable serialized data");
        return object;
    }

}
