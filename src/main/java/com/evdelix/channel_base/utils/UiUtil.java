/*
 * Keeps at most one tracked progress dialog, shared through a static field, and shows short
 * toasts.
 */
package com.evdelix.channel_base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class UiUtil {

    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Activity activity) {
        // Any dialog still showing is dismissed first; without this its reference would be
        // overwritten and it could no longer be hidden.
        hideProgressDialog();
        sProgressDialog = ProgressDialog.show(activity, null, "加载中...");
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            // Cleared, so a second hide call does nothing.
            sProgressDialog = null;
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
