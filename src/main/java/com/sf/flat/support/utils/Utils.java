/*
 * Reads the app's manifest meta-data through PackageManager.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The app's meta-data value under key as a String; Android keeps an all-digit value as a
     * number, which is turned back into its digits. Null when absent.
     */
    public static String getMetaString(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it metaData comes back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give null.
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // Only when the app's own package name is not found.
            return null;
        }
    }
}
