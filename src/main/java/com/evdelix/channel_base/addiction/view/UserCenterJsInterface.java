/*
 * A bridge object whose @JavascriptInterface methods are called by page scripts in BaseWebView
 * under INTERFACE_NAME. It gives the page device info, user info and anti-addiction credentials as
 * JSON. It also copies text, starts real-name verification and receives the verification outcome.
 * Every method reads mWebView, so setWebView must run before the page calls anything.
 */
package com.evdelix.channel_base.addiction.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.utils.GsonCreator;
import com.evdelix.channel_base.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterJsInterface {
    private BaseWebView mWebView;


    public static final String INTERFACE_NAME = "UnionSDK";
    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why
     * realNameCallback posts its toast with runOnUiThread.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getDeviceInfo");
        String deviceInfo = GsonCreator.createGson().toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + deviceInfo);
        return deviceInfo;
    }

    @JavascriptInterface
    public void realNameCallback(int type){
        // On type 1 the hosting activity finishes with RESULT_OK and a success toast is shown. Any
        // other type logs out only when AddictionManager reports zero playable time.
        if(type==1){
            ((Activity)mWebView.getContext()).setResult(Activity.RESULT_OK);
            ((Activity)mWebView.getContext()).finish();
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mWebView.getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                }
            });
        }else {

            if(AddictionManager.getInstance().getCanPlayTime()==0){
                //可玩时间为 0 时退出登录
                LogUtil.d("防沉迷退出登录 usercenter 5");
                AddictionManager.getInstance().logout();
            }

        }

    }



    @JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");
        UnionUserInfo unionUserInfo = mWebView.getUserInfo();

        // Writes the app id and channel into the object held by the web view, so those fields stay
        // on it after the call and appear in the returned JSON.
        unionUserInfo.setUnion_app_id(UnionSdkInfo.getInstance().getAppId());
        unionUserInfo.setUnion_channel(UnionSdkInfo.getInstance().getUnionChannel());
        String userInfo = GsonCreator.createGson().toJson(unionUserInfo);
        LogUtil.i("getUserInfo =  " + userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public String getAddicaionInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起  getAddicaionInfo");
        JSONObject jsonObject = new JSONObject();
        try {

            // All four values come from AddictionManager's current user info. If a JSONException
            // occurs, the page receives null.
            jsonObject.put("accessToken",AddictionManager.getInstance().getUnionUserInfo().getAccess_token());
            jsonObject.put("appId", UnionSdkInfo.getInstance().getAppId());
            jsonObject.put("userAccount", AddictionManager.getInstance().getUnionUserInfo().getUnion_user_account());
            jsonObject.put("userId", AddictionManager.getInstance().getUnionUserInfo().getUnion_user_id());

            LogUtil.d("UserCenterJsInterface getAddicaionInfo =  " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public void copyText(String text) {
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is only the clip's description. The page's text becomes the primary clip and
        // replaces what was there.
        cm.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    @JavascriptInterface
    public void invokeRealName() {
        LogUtil.i("UserCenterJsInterface JS 调起 invokeRealName");
        Intent intent = new Intent(mWebView.getContext(), AddicationActivity.class);
        intent.putExtra("authType",AddictionManager.NORMAL);
        mWebView.getContext().startActivity(intent);
    }

    /**
     * Package-private; BaseWebView.initWebview calls it right after creating the bridge and before
     * registering it.
     */
    void setWebView(BaseWebView webView) {
        mWebView = webView;
    }

}
