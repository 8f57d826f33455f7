/*
 * Gives channel SDKs shared default behaviour. init sets up device and SDK info and requests a
 * virtual device code. onLoginRsp records the user and marks the second login as successful, and
 * logout notifies the registered logout callback and clears that mark. exit and onStop report to
 * AddictionManager with the current mark. Subclasses supply the remaining IUnionSdk methods.
 */
package com.evdelix.channel_base.interfaces;

import android.app.Activity;
import android.content.Context;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.common.VirtualDeviceCodeManager;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.PermissionUtils;

public abstract class BaseUnionSdk implements IUnionSdk {
    protected UnionUserInfo mUnionUserInfo;
    protected UnionCallBack mLogoutCallback;

    protected boolean isFirstCheckHardCoreRealname  = true;

    protected boolean isSecondLoginSuccess;

    @Override
    public void init(Activity pActivity) {
        DeviceInfo.getInstance().init(pActivity);
        UnionSdkInfo.getInstance().initSdk(pActivity);
        requestVirtualCode(pActivity);

        LogUtil.d("baseunion init");

    }

    // 二次登录成功后记录用户信息
    @Override
    public void onLoginRsp(Context pInitSdkActivity, UnionUserInfo userInfo) {
        // userInfo must not be null, since toString is called on it before it is stored.
        LogUtil.d("onLoginRsp "+userInfo.toString());

        mUnionUserInfo = userInfo;
        isSecondLoginSuccess = true;
    }

    @Override
    public void setLogoutCallBack(UnionCallBack pCallBack) {
        // Fails fast with a RuntimeException, so a missing logout handler shows up at setup time.
        if(pCallBack == null){
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        mLogoutCallback = pCallBack;
    }

    @Override
    public void logout(Context pContext, UnionCallBack pCallBack) {
        // Without a registered logout callback nothing happens, and the second-login flag stays
        // true.
        if(mLogoutCallback!=null){
            mLogoutCallback.onSuccess(null);
            // 退出账号后重置二次登录状态
            isSecondLoginSuccess = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 只处理 PermissionUtils 发起的权限请求
        if (requestCode == PermissionUtils.REQUEST_CODE) {

            if(PermissionUtils.mPermissionCallback!=null){
                PermissionUtils.mPermissionCallback.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }

    private void requestVirtualCode(Context activity){
        // Both outcomes are ignored, and init does not wait for the virtual code.
        VirtualDeviceCodeManager.requestVirtualCode(activity, new UnionCallBack() {
            @Override
            public void onFailure(int code, String msg) {

            }
            @Override
            public void onSuccess(Object pData) {

            }
        });
    }

    @Override
    public void exit(Activity activity,UnionCallBack callback) {
        // Reports the current second-login flag, so after logout the user is reported as not
        // logged in.
        AddictionManager.getInstance().requestIndulge(isSecondLoginSuccess);
    }
    @Override
    public boolean isSecondLoginSuccess() {
        return isSecondLoginSuccess;
    }

    @Override
    public void onDestroy(Activity pActivity) {
        DeviceInfo.getInstance().destroy(pActivity);
    }

    @Override
    public void onStop(Activity activity){
        AddictionManager.getInstance().requestIndulge(isSecondLoginSuccess);
    }
}
