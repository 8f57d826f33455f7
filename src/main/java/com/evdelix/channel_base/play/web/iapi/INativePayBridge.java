package com.evdelix.channel_base.play.web.iapi;

/**
 * Hands a pay app's link (1 WeChat, 2 Alipay) from the web cashier to the native app.
 */
public interface INativePayBridge {
    /**
     * WebViewBase passes this to its WebViewBaseClient through setWxPayBridge.
     */
    void onNativePayBridge(int payType, String url);
}
