/*
 * Decides which links the payment WebView loads itself and which go to native apps. http and https
 * links load in place. Other schemes are blocked, and those starting with alipay or weixin are
 * passed to the INativePayBridge with codes 2 and 1. It also forwards page completion to an
 * IPageLoader.
 */
package com.evdelix.channel_base.play.web.webview;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdelix.channel_base.play.web.iapi.INativePayBridge;
import com.evdelix.channel_base.play.web.iapi.IPageLoader;
import com.evdelix.channel_base.utils.LogUtil;

public class WebViewBaseClient extends WebViewClient {

    private Context mContext;
    private IPageLoader pageLoader;
    private INativePayBridge wxPayBridge;

    public WebViewBaseClient(Context context){
        this.mContext = context;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient cancels the load on an SSL error, so the page stops and only a
        // log line is added.
        super.onReceivedSslError(view, handler, error);
        LogUtil.e("onReceivedSslError");
    }

    /**
     * 非 http(s) 链接交给原生支付应用处理（2 为支付宝，1 为微信）
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.startsWith("http:") || url.startsWith("https:")){
            // Returning false lets the WebView load the link itself.
            return false;
        }

        // With no bridge set, or with a scheme matching neither prefix such as tel:, the link is
        // still blocked and nothing opens.
        if(wxPayBridge != null){
            if (url.startsWith("alipay")) {
                wxPayBridge.onNativePayBridge(2, url);
            } else if (url.startsWith("weixin")) {
                wxPayBridge.onNativePayBridge(1, url);
            }
        }

        return true;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // setPageLoader must be called before the first page finishes, or this throws
        // NullPointerException.
        pageLoader.onPageFinished();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    public void setWxPayBridge(INativePayBridge wxPayBridge) {
        this.wxPayBridge = wxPayBridge;
    }
}
