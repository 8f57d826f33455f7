/*
 * Exposes native data and actions to the payment page's JavaScript through @JavascriptInterface
 * methods. Getter methods serialize pay, user, device, channel, game and role data with Gson.
 * getSign signs a sorted bundle of the same data through SignUtils. Action methods hand off to two
 * listeners: QuitInterface for leaving the page and WebPayInterface for pay requests. The pay
 * listener and payParams are static, so every instance shares the last values set.
 */
package com.evdelix.channel_base.play.web.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.common.DeviceInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.common.ServiceInfo;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.utils.GsonCreator;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.SignUtils;
import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

public class JavaInterface {

    public static final String INTERFACE_NAME="UnionSDK";

    /**
     * Implemented by the host activity; its calls come from the page's back and return actions.
     */
    public interface QuitInterface {
        /**
         * JavaScript 调用退出
         */
        void onQuit();

        void back2Game();
    }

    public interface WebPayInterface {
        /**
         * JS 将支付结果通知 设置 回调。
         * @param result
         */
        void onPayResult(int result);

        /**
         * 显示退出对话框
         */
        void showPayQuitDialog();

        void invokePay(int payType, String params);
    }

    private WebView webView;
    private String payInfo;
    private String userInfo;
    private QuitInterface quitInterface;
    /**
     * Static even though it is set through an instance method, so the last setWebPayInterface call
     * on any instance applies to all of them.
     */
    private static WebPayInterface webPayInterface;
    private Gson mGson;

    private static String payParams;

    /**
     * The WebView is kept so that paySuccess can reach the Activity that hosts it.
     */
    public JavaInterface(WebView webView) {
        this.webView = webView;
        mGson = GsonCreator.createGson();
    }

    public static void setPayParams(String payParams) {
        LogUtil.d("JavaInterface setPayParams = " + payParams);
        JavaInterface.payParams = payParams;
    }

    @JavascriptInterface
    public void backPress() {
        LogUtil.d("JavaInterface backPress");
        quitInterface.onQuit();
    }

    @JavascriptInterface
    public void back2Game() {
        LogUtil.d("JavaInterface back2Game");
        quitInterface.back2Game();
    }

    @JavascriptInterface
    public void invokePay(int payType, String params) {
        LogUtil.i(this.getClass().getSimpleName() + ", webview call invokePay( type: " + payType + ", params: " + params + ")");
        webPayInterface.invokePay(payType, params);
    }

    /**
     * Behaves the same as invokePay; both names reach WebPayInterface.invokePay.
     */
    @JavascriptInterface
    public void invokePayType(int payType, String params) {
        LogUtil.i(this.getClass().getSimpleName() + ", webview call invokePay( type: " + payType + ", params: " + params + ")");
        webPayInterface.invokePay(payType, params);
    }

    @JavascriptInterface
    public String getDeviceInfo(){
        LogUtil.i("PayJsInterface JS 调起 getDeviceInfo");
        Gson gson = GsonCreator.createGson();
        String deviceInfo = gson.toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  "+deviceInfo);
        return  deviceInfo;
    }

    @JavascriptInterface
    public String getPayInfo() {
        UnionPayInfo payInfo = ChannelPayManager.getInstance().getPayInfo();
        // Mutates the shared pay info object, setting type 19 and the agent type. A second
        // getPayInfo call then builds the map that is actually returned, and that map also fixes
        // pay_type to 19.
        payInfo.setPayType(19);
        payInfo.setAgent_type(ChannelConstants.ChannelDefine.AGENT_TYPE);
        String json = mGson.toJson(getWxPayInfo(ChannelPayManager.getInstance().getPayInfo()));
        LogUtil.d("JavaInterface getPayInfo "+ json);
        return json;
    }

    @JavascriptInterface
    public String getUserInfo(){
        LogUtil.i("PayJsInterface JS 调起 getUserInfo");
       String userInfo = GsonCreator.createGson().toJson(ChannelPayManager.getInstance().getUserInfo());
        LogUtil.i("getUserInfo =  "+userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public String getSign(){
        // TreeMap keeps the keys sorted, so SignUtils sees them in the fixed order
        // channel_platform, device, game, other, role, verify, whatever order they were inserted
        // in.
        TreeMap<String,Object> params = new TreeMap<>();
        params.put("verify",getWxPayInfo(ChannelPayManager.getInstance().getPayInfo()));
        params.put("other",ServiceInfo.getOthers());
        params.put("channel_platform",ServiceInfo.getChannelPlatForm());
        params.put("device",ServiceInfo.getDeviceInfo());
        params.put("game",ServiceInfo.getGameInfo());
        params.put("role",ServiceInfo.getRole(true));

        return SignUtils.toSign(params);
    }

    /**
     * 获取微信支付参数
     * @param payInfo
     * @return
     */
    private  Map<String, Object> getWxPayInfo(UnionPayInfo payInfo ) {
        // Sorted map in which numeric fields are turned into strings through String.valueOf;
        // currency is fixed to CNY and platform_id comes from the channel constant.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("access_token", payInfo.getAccessToken());
        orderParams.put("out_trade_no", payInfo.getOutTradeNo());
        orderParams.put("async_callback_url", payInfo.getCallBackUrl());
        orderParams.put("product_amount", String.valueOf(payInfo.getProductAccount()));
        orderParams.put("product_desc", payInfo.getProductDesc());
        orderParams.put("product_id", payInfo.getProductId());
        orderParams.put("product_name", payInfo.getProductName());
        orderParams.put("rate", String.valueOf(payInfo.getRate()));
        orderParams.put("role_id", payInfo.getRoleId());
        orderParams.put("role_name", payInfo.getRoleName());
        orderParams.put("total_charge", String.valueOf(payInfo.getTotleChange()));
        orderParams.put("currency_code", "CNY");
        orderParams.put("server_id", payInfo.getServerId());
        orderParams.put("pay_type", "19");
        orderParams.put("platform_id", String.valueOf(ChannelConstants.ChannelDefine.PLATFORM_CHANNEL));
        orderParams.put("agent_type", ChannelConstants.ChannelDefine.AGENT_TYPE);
        LogUtil.d("orderParams = " + GsonCreator.createGson().toJson(orderParams));
        return orderParams;
    }


    /**
     * Does the same as back2Game and gives the page a second name for that action.
     */
    @JavascriptInterface
    public void backToGame() {
        LogUtil.d("JavaInterface backToGame");
        quitInterface.back2Game();
    }

    @JavascriptInterface
    public void paySuccess() {
        // The callback is notified before the page closes; a null callback skips the notice, but
        // the activity still finishes. The cast requires the WebView to have been created with an
        // Activity context.
        if (ChannelPayManager.getInstance().payCallback != null) {
            ChannelPayManager.getInstance().payCallback.onSuccess("支付成功");
        }

        ((Activity) webView.getContext()).finish();

    }
    @JavascriptInterface
    public String getChannelPlatform() {
        return mGson.toJson(ServiceInfo.getChannelPlatForm());
    }
    @JavascriptInterface
    public String getGameInfo() {
        return mGson.toJson(ServiceInfo.getGameInfo());
    }
    @JavascriptInterface
    public String getOtherInfo() {
        return mGson.toJson(ServiceInfo.getOthers());
    }
    @JavascriptInterface
    public String getRoleInfo() {
        // Uses getRole(true), the same call getSign makes.
        return mGson.toJson(ServiceInfo.getRole(true));
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setQuitInterface(QuitInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    public void setWebPayInterface(WebPayInterface webPayInterface) {
        JavaInterface.webPayInterface = webPayInterface;
    }
}
