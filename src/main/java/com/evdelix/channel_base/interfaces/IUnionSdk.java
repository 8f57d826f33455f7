/*
 * Declares the contract a channel SDK adapter implements: login, logout, payment, role data upload
 * and real-name UI. It also covers the hooks the host forwards from its Activity lifecycle,
 * activity results and permission results.
 */
package com.evdelix.channel_base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;

import org.json.JSONObject;

public interface IUnionSdk {

    void init(Activity pActivity);
    void login(Context pInitSdkActivity, UnionCallBack pLoginCallback);

    /**
     * BaseUnionSdk stores the user here, and isSecondLoginSuccess then returns true.
     */
    void onLoginRsp(Context pInitSdkActivity,UnionUserInfo userInfo);
    boolean isSecondLoginSuccess();
    void setLogoutCallBack(UnionCallBack pLogoutCallback);
    void logout(Context pContext,UnionCallBack pCallBack);
    void pay(Activity pActivity, UnionPayInfo pPayInfo, UnionCallBack pPayCallBack);
    void uploadUserData(Activity pActivity, JSONObject pRoleInfo);
    void exit(Activity pActivity,UnionCallBack pCallback);
    void showChannelRealNameUI();
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    /**
     * BaseUnionSdk passes this on to PermissionUtils' callback when the code matches.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onResume(Activity pActivity);
    void onPause(Activity pActivity);
    void onDestroy(Activity pActivity);
    void onStop(Activity pActivity);
    void onStart(Activity pActivity);
    void onCreate(Activity pActivity);
}
