/*
 * Thin wrappers over android.util.Log that put every message under one TAG, so filtering on that
 * tag shows all SDK output at debug, info, warn and error level.
 */
package com.evdelix.channel_base.utils;

import android.util.Log;

/**
 * The SDK's one log, under the tag "UnionSDK".
 */
public class LogUtil {

    private static final String TAG = "UnionSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
