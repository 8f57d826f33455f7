/*
 * Reads values from the app's own manifest meta-data through PackageManager.
 */
package com.evdelix.channel_base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class XmlTools {

    /**
     * The manifest meta-data value under key as text, or "" when it is missing.
     */
    public static String getXmlTagWithKey(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                // String.valueOf accepts any meta-data type, so an integer entry of 123 comes back
                // as "123".
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failing ends in the same "" that a missing key gives.
            e.printStackTrace();
        }
        return "";
    }
}
