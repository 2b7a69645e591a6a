package com.braneren.scaless.user;

import com.braneren.toolkit.ToolBase64;

import java.io.Serializable;

public abstract class SerializableUserData implements Cloneable, Serializable{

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

}
