/*
 * Holds process-wide SDK state for the channel layer. One eagerly built instance keeps the
 * application context passed to initSdk, and the getters read the app id, key, label, channel,
 * package name and display rotation through it. initSdk must run first, because getAppName,
 * getAppKey, getRotation and getPackageName use the stored context without a null check. The first
 * successful initSdk also records the start time in seconds and picks an activation path from the
 * API level and target SDK. It also sends a one-off payment-record report, and success is kept in
 * preferences so later launches skip it.
 */
package com.evdelix.channel_base.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.ActivateRequestHelper;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.ChannelUtils;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.channel_base.utils.XmlTools;

import java.util.HashMap;
import java.util.Map;

public class UnionSdkInfo {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static UnionSdkInfo instance = new UnionSdkInfo();
    private static final String XML_DL_APP_ID = "DL_APPID";
    private static final String XML_DL_APP_KEY = "DL_APPKEY";
    private static final String XML_DL_CHANNEL = "JUNHAI Channel";

    /**
     * Static caches filled on the first lookup. Once they are non-null, they are returned without
     * asking the package manager again.
     */
    private static String appId;
    private static String appKey;
    private static String xmlChannel;
    /**
     * Stays null until the first initSdk with a non-null context. That null value is also how
     * initSdk tells a first call from a repeat.
     */
    private Context mContext;

    private UnionSdkInfo() {
    }

    /**
     * Runs its body only once: the first non-null context's application context is kept, and
     * later calls only log. A null context returns before anything is stored, so a later call can
     * still initialise.
     */
    public void initSdk(Context context) {
        if (context == null) {
            LogUtil.e(getClass().getSimpleName() + ", context is null");
            return;
        }
        if (mContext == null) {
            // Seconds since the epoch, narrowed to int before it is handed to the cache.
            int initTime = (int) (System.currentTimeMillis() / 1000);
            CacheManager.getInstance().initTime(initTime);

            LogUtil.d(getClass().getSimpleName() + ", init common sdk info");

            // Keeps the application context rather than the caller's, so this long-lived singleton
            // does not hold on to an activity.
            mContext = context.getApplicationContext();
            initCfg();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int appTargetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
                // Both the device API level and the app's target SDK must be at least 23 for the
                // permission path. That path receives the caller's context, not the stored one.
                if (appTargetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSdkVersion >= 23, 并且 SDK_INT >= 23时，有获取手机的权限，需要动态授权
                    ActivateRequestHelper.getInstance().requestPermissonAndActivate(context);
                }else {
                    // targetSdkVersion < 23,但是 SDK_INT >= 23时，系统默认授权了，在这里直接访问不需要授权
                    ActivateRequestHelper.getInstance().sysGetImeiStatus(ActivateRequestHelper.CODE_GET);
                }
            }else {
                // SDK_INT < 23时，系统默认的就授权了，不需要权限,直接访问
                ActivateRequestHelper.getInstance().sysGetImeiStatus(ActivateRequestHelper.CODE_GET);
            }
            //上报大额支付记录
            junhaiVipPayRecord();
            LogUtil.d(getClass().getSimpleName() + ", version: " + ChannelConstants.VERSION);
        } else {
            LogUtil.d("SdkInfo 只初始化一次, 忽略重复调用");
        }

    }

    public static UnionSdkInfo getInstance() {
        return instance;
    }

    public void initCfg() {

    }

    /**
     * Returns the cached id if there is one. Otherwise it reads the DL_APPID meta-data and caches
     * it. It returns null before init or when the package lookup fails.
     */
    public String getAppId() {
        try {
            if (null != appId) {
                return appId;
            }
            if (mContext == null) {
                LogUtil.e("context is null");
                return null;
            }
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also accepts a numeric meta-data entry, for example 12345 becomes
            // "12345". Bundle.getString would return null for a non-String value.
            appId = String.valueOf(appInfo.metaData.get(XML_DL_APP_ID));
            return appId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前应用的名称
     */
    public String getAppName() {
        // Stays null if the package lookup throws, so the caller gets null instead of an
        // exception.
        String appName = null;
        try {
            PackageManager pkgMgr = mContext.getPackageManager();
            PackageInfo packageInfo = pkgMgr.getPackageInfo(mContext.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public String getUnionChannel() {
        return ChannelUtils.getChannel(mContext);
    }


    /**
     * Same caching as getAppId, but it uses getString, so only a String-typed DL_APPKEY entry is
     * returned. It dereferences mContext directly, so call it only after initSdk.
     */
    public String getAppKey() {
        LogUtil.d("getAppKey.....................................");
        try {
            if (null != appKey) {
                return appKey;
            }
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            appKey = appInfo.metaData.getString(XML_DL_APP_KEY);
            return appKey;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getRotation() {
        // Returns one of the Surface.ROTATION_* constants for the default display. It is queried
        // on every call, not cached.
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    private void junhaiVipPayRecord() {
        // The flag is written only in onSuccess. A failed or skipped report is therefore tried
        // again on the next process start.
        if (PreferenceUtil.getBoolean(mContext, "jh_vip_pay_record")) {
            return;
        }

        String gameChannelId = XmlTools.getXmlTagWithKey(mContext, "JH_GAME_CHANNEL_ID");
        String channelId = XmlTools.getXmlTagWithKey(mContext, "JH_CHANNEL_ID");
        String gameId = XmlTools.getXmlTagWithKey(mContext, "GAME_ID");
        // All three tags must be non-empty. If any is missing, nothing is sent and the flag stays
        // unset.
        if (TextUtils.isEmpty(gameChannelId) ||
                TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(gameId)) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("union_app_id", getAppId());
        map.put("application_name", getAppName());
        map.put("game_id", gameId);
        map.put("game_channel_id", gameChannelId);
        map.put("channel_id", channelId);
        ChannelRepertory.junhaiVipPayRecord(map, new UnionCallBack() {
            @Override
            public void onSuccess(Object object) {
                PreferenceUtil.putBoolean(mContext, "jh_vip_pay_record", true);
                LogUtil.d("大额支付同步君海数据成功");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.d("大额支付同步君海数据失败 code =" + errorCode + " msg = " + errorMsg);
            }
        });

    }

    private String mPackageName;

    public String getPackageName() {
        // Cached lazily on the first call, which needs initSdk to have run.
        if (mPackageName == null) {
            mPackageName = mContext.getPackageName();
        }

        return mPackageName;
    }
}
