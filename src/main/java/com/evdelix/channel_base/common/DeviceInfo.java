package com.evdelix.channel_base.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.evdelix.channel_base.http.ActivateRequestHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * The device data that rides in every signed request and in the activation report.
 */
public class DeviceInfo {

    private static final DeviceInfo sInstance = new DeviceInfo();
    private Context mContext;

    public static DeviceInfo getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        // Keeps the application context, not the Activity, so the singleton does not hold the
        // game's screen.
        mContext = activity.getApplicationContext();
    }

    /**
     * No OAID provider ships with this SDK, so the OAID step ends at once as failed, which lets
     * the activation report go out once the other statuses are done.
     */
    public void initOaid(Context context) {
        mContext = context.getApplicationContext();
        ActivateRequestHelper.getInstance().sysGetOaidStatus(ActivateRequestHelper.CODE_ERROR);
    }

    public void destroy(Activity activity) {
        // After destroy, getExtraData leaves out every field that needs a context.
        mContext = null;
    }

    public Map<String, Object> getExtraData() {
        // A TreeMap keeps the keys sorted, so the device block always iterates in the same order
        // for getSign.
        Map<String, Object> data = new TreeMap<>();
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("os_version", Build.VERSION.RELEASE);
        // Without a context, only brand, model and os_version are sent.
        if (mContext != null) {
            data.put("android_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            data.put("imei", getImei());
            data.put("virtual_code", VirtualDeviceCodeManager.getVirtualCode(mContext));
        }
        return data;
    }

    /**
     * Only below Android 10, and with READ_PHONE_STATE granted, may an app read the IMEI.
     */
    private String getImei() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // getDeviceId may return null, which is sent as "".
        String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return imei == null ? "" : imei;
    }
}
