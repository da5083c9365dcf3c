package com.ralsalia.calculator.utils;

import android.content.Context;

/**
 * Looks resources up by their name, as stored in the database.
 */
public class MResource {
    /**
     * The string resource named name, or name itself when there is none.
     */
    public static String getStringByResIdName(Context context, String name) {
        if (name == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
