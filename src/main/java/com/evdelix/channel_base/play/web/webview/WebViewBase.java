/*
 * Sets up a WebView with JavaScript and DOM storage on, then routes each listener the cashier sets
 * to the object that fires it. The page loader goes both to the chrome client, for progress, and
 * to WebViewBaseClient, for page ends. The native pay bridge goes to WebViewBaseClient, and the
 * quit and web-pay interfaces go to the JavaInterface exposed to the page.
 */
package com.evdelix.channel_base.play.web.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdelix.channel_base.play.web.iapi.INativePayBridge;
import com.evdelix.channel_base.play.web.iapi.IPageLoader;

/**
 * The web cashier's view: WebViewBaseClient for links and page ends, JavaInterface as "UnionSDK"
 * for the page's calls, and load progress to the page loader.
 */
public class WebViewBase extends WebView {

    private final WebViewBaseClient client;
    private final JavaInterface javaInterface;
    private IPageLoader pageLoader;

    public WebViewBase(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // The page can only call the JavaInterface added below if JavaScript is on.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        client = new WebViewBaseClient(context);
        setWebViewClient(client);
        javaInterface = new JavaInterface(this);
        addJavascriptInterface(javaInterface, JavaInterface.INTERFACE_NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress that comes before setPageLoader is called is dropped.
                if (pageLoader != null) {
                    pageLoader.onProgressChanged(newProgress);
                }
            }
        });
    }

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
        // Given to both the chrome client and WebViewBaseClient, so progress and page-finished
        // reach the same listener.
        client.setPageLoader(pageLoader);
    }

    public void setWxPayBridge(INativePayBridge wxPayBridge) {
        client.setWxPayBridge(wxPayBridge);
    }

    public void setQuitInterface(JavaInterface.QuitInterface quitInterface) {
        javaInterface.setQuitInterface(quitInterface);
    }

    public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface) {
        javaInterface.setWebPayInterface(webPayInterface);
    }
}
