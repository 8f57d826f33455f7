/*
 * Sends a one-time "start" activation report once three readiness statuses, for extra data, OAID
 * and IMEI, have each moved past the requesting stage. Callers report progress through sysExtras,
 * sysGetOaidStatus and sysGetImeiStatus. requestPermissonAndActivate drives the IMEI status
 * through a READ_PHONE_STATE permission request. Each setter that stores a finished status re-runs
 * activate, which checks all three statuses and then calls activateActual. activateActual builds
 * the app and device payload and hands it to ChannelRepertory.activate, at most once per instance.
 */
package com.evdelix.channel_base.http;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.interfaces.OnPermissionCallback;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.PermissionUtils;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivateRequestHelper {

    /**
     * The codes are ordered: anything above CODE_REQUEST, that is CODE_GET or CODE_ERROR, counts
     * as finished, so a failed lookup still lets activation go ahead.
     */
    public static final int CODE_DEFAULT = 0; //默认为0
    public static final int CODE_REQUEST = 1; //权限申请中
    public static final int CODE_GET = 2; //获取完成
    public static final int CODE_ERROR = 3; //权限获取失败

    private static ActivateRequestHelper instance;

    public static ActivateRequestHelper getInstance(){
        if(instance == null){
            instance = new ActivateRequestHelper();
        }
        return instance;
    }


    private boolean isActivated = false;

    /**
     * Extra data starts as finished, so only OAID and IMEI hold activation back unless sysExtras
     * is called with a lower code.
     */
    private int extraStatus = CODE_GET; //默认值
    private int getImeiStatus = CODE_DEFAULT;
    private int getOaidStatus = CODE_DEFAULT;

    private void activateActual(){
        if(isActivated){
            return;
        }
        // The flag is set before the request is sent, so a failed report is not sent again by
        // later status changes.
        isActivated = true;

        Map<String,Object> appData = new HashMap<>();
        appData.put("union_app_id",UnionSdkInfo.getInstance().getAppId());
        appData.put("union_channel",UnionSdkInfo.getInstance().getUnionChannel());
        appData.put("action_type","start");
        appData.put("time", TimeUtil.unixTimeString());

        Map<String,Object> activateParams = new HashMap<>();

        activateParams.put("extra_data",DeviceInfo.getInstance().getExtraData());
        activateParams.put("app_data",appData);
        LogUtil.d("jihuo ");
        ChannelRepertory.activate(activateParams, new UnionCallBack() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtil.d("激活上报失败 code ="+code +" msg = "+msg);
            }

            @Override
            public void onSuccess(Object pData) {
                LogUtil.d("激活上报成功");
            }
        });
    }

    /**
     * If READ_PHONE_STATE is missing, the context is cast to Activity, so it must be one in that
     * case. The IMEI status stays CODE_REQUEST until the permission result arrives, then becomes
     * CODE_GET whatever the user chose.
     */
    public void requestPermissonAndActivate(Context activity){

        //  请求权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sysGetImeiStatus(CODE_REQUEST);
            PermissionUtils.requestPermissions((Activity)activity, new String[]{Manifest.permission.READ_PHONE_STATE}, new OnPermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    LogUtil.d("检查权限onRequestPermissionsResult");
                    sysGetImeiStatus(CODE_GET);
                }
            });
        } else {
            sysGetImeiStatus(CODE_GET);
        }
    }

    public void activate(){
        LogUtil.d("activate extraStatus:"+extraStatus+" getOaidStatus:"+getOaidStatus+" getImeiStatus:"+getImeiStatus);

        // Example: extra 2, OAID 0 and IMEI 2 send nothing. A later sysGetOaidStatus(2) puts all
        // three above 1 and triggers the report.
        if(extraStatus>CODE_REQUEST&&getOaidStatus>CODE_REQUEST&&getImeiStatus>CODE_REQUEST){
            activateActual();
        }
    }

    public void sysGetOaidStatus(int status){
        this.getOaidStatus = status;

        // CODE_DEFAULT or CODE_REQUEST is only stored and does not trigger a check.
        if(status>CODE_REQUEST){
            activate();
        }
    }

    public void sysGetImeiStatus(int status){
        this.getImeiStatus = status;
        if(status>CODE_REQUEST){
            activate();
        }
    }

    public void sysExtras(int status){
        this.extraStatus = status;
        if(status>CODE_REQUEST){
            activate();
        }
    }
}
