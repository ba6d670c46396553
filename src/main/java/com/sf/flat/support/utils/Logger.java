/*
 * Debug lines go under the tag DA, which the tests search to check init.
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "DA";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
