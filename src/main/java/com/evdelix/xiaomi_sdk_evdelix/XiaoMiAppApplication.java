/*
 * Reads the Xiaomi app id and key from an XML resource into a static MiAppInfo when the
 * application starts. The Xiaomi platform is initialized only when the current process name equals
 * the package name, so side processes skip it. OAID device info is initialized in every process
 * after that check.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.XmlTools;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class XiaoMiAppApplication extends Application {
    /**
     * Filled in onCreate and null before the application's onCreate has run.
     */
    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        String appId = XmlTools.getXmlTagWithKey(this, "mi_appid");
        String appKey = XmlTools.getXmlTagWithKey(this, "mi_appkey");

        appInfo = new MiAppInfo();
        // Keeps the text after the first '=': "key=abc" becomes "abc"; with no '=', indexOf gives
        // -1, so substring(0) keeps the whole value.
        appInfo.setAppId(appId.substring(appId.indexOf("=") + 1));
        appInfo.setAppKey(appKey.substring(appKey.indexOf("=") + 1));

        // getCurrentProcessName returns null when no running process matches, and TextUtils.equals
        // then yields false, so init is skipped.
        if (TextUtils.equals(getCurrentProcessName(this), getPackageName())) {
            LogUtil.d("MiCommplatform: init");
            //调用小米平台SDK初始化方法，初始化相关信息
            MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
                //小米SDK初始化回调
                @Override
                public void finishInitProcess(List<String> loginMethod, int gameConfig) {
                }

                /**闪屏结束回调**/
                @Override
                public void onMiSplashEnd() {
                }
            });
        }
        // Placed outside the process check, so it runs in every process of the app.
        DeviceInfo.getInstance().initOaid(this);
    }

    /**
     * 获取当前进程名，未找到时返回null
     *
     * @param context
     * @return
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running app processes and returns the first
        // match's name.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

}
