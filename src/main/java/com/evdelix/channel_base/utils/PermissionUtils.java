package com.evdelix.channel_base.utils;

import android.app.Activity;
import android.os.Build;

import com.evdelix.channel_base.interfaces.OnPermissionCallback;

/**
 * Asks for runtime permissions under one request code; the game forwards the result through
 * IUnionSdk.onRequestPermissionsResult, which hands it to mPermissionCallback.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE = 262626;

    /**
     * Only the last request's callback is kept, and a new request replaces it.
     */
    public static OnPermissionCallback mPermissionCallback;

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionCallback callback) {
        mPermissionCallback = callback;
        // Below Android 6 nothing is asked, so no result arrives for the stored callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }
}
