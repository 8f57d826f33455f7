/*
 * Receives a runtime permission result, with the same arguments as
 * Activity.onRequestPermissionsResult.
 */
package com.evdelix.channel_base.interfaces;

public interface OnPermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
