/*
 * Static access to one private SharedPreferences file named xframework. init must run before any
 * get or put, since prefs starts out null.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, kept in SharedPreferences so that its values outlive a restart. The
 * app puts the user's id under "userId" and the user's token under "prop.da.uToken".
 */
public class XFramework {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Taking the application context keeps the static field from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("xframework", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply writes in the background, but getString sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public static String getUserId() {
        // Null when no user id has been saved.
        return getString("userId", null);
    }
}
