/*
 * Configures a WebView for user-center pages. It exposes a UserCenterJsInterface to page scripts,
 * enables JavaScript, storage and cookies, and installs a chrome client and a WebViewClient.
 * Navigation stays inside on the current origin; other hosts, schemes and the listed schemes go to
 * outside apps. When a main-frame load fails, the view hides itself and shows the host's
 * no-network image and reload button, if supplied. The reload button reloads the failed URL.
 */
package com.evdelix.channel_base.addiction.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.utils.LogUtil;

public class BaseWebView extends WebView {

    private ImageView noNetIv;
    private Button reloadBtn;
    private UserCenterChromeClient userCenterChromeClient;
    private String failingUrl;
    /**
     * Read by UserCenterJsInterface.getUserInfo, so it must be set before the page asks for it.
     */
    private UnionUserInfo userInfo;

    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    /**
     * All three constructors run this, so every instance gets the bridge, settings and clients
     * however it is created.
     */
    private void initWebview() {
        setLongClickable(true);
        UserCenterJsInterface userCenterJsInterface = new UserCenterJsInterface();
        userCenterJsInterface.setWebView(this);
        // Page scripts reach the bridge as the global UnionSDK object. setWebView gives the bridge
        // its reference back to this view.
        this.addJavascriptInterface(userCenterJsInterface, UserCenterJsInterface.INTERFACE_NAME);

        WebSettings webSettings = this.getSettings();
        webSettings.setAppCacheEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content turns on only for debuggable builds on API 19 and
            // up.
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        userCenterChromeClient = UserCenterChromeClient.getInstance(getContext());
        setWebChromeClient(userCenterChromeClient);

        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                // Returning true stops the WebView from loading the URL itself. With a page open
                // on https and host A, another path on https and host A loads inside. Host A over
                // http, or host B, is handed to an outside app.
                if (url.startsWith("tel:") || url.startsWith("weixin:") || !isPageOrigin(view, url)){
                    //未安装微信或拨号应用时跳转会抛异常；其他域名的页面交给浏览器打开，不让它调用 UnionSDK
                    try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            BaseWebView.this.getContext().startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Delegates to the string version, so both callbacks apply the same rules.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return false;
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    if (!request.isForMainFrame()) {//图片等子资源出错时页面照常显示
                        return;
                    }
                    // failingUrl comes only from main-frame errors, so reload targets the page,
                    // not a failed image.
                    failingUrl = request.getUrl().toString();
                }

                BaseWebView.this.setVisibility(View.GONE);

                // The image and button appear only if setImageView or setNoNetIv was called. Set
                // the reload button alongside them, because only the image is checked.
                if(getImageView()!=null){
                    BaseWebView.this.getImageView().setVisibility(View.VISIBLE);
                    BaseWebView.this.getReloadBtn().setVisibility(View.VISIBLE);
                    // Rerun on each error, replacing the previous listener; the listener reads
                    // failingUrl at click time.
                    initListener();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                // This older callback has no frame information, so it always records the URL and
                // hides the view.
                BaseWebView.this.failingUrl = failingUrl;
                BaseWebView.this.setVisibility(View.GONE);

                if(getImageView()!=null){
                    BaseWebView.this.getImageView().setVisibility(View.VISIBLE);
                    BaseWebView.this.getReloadBtn().setVisibility(View.VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * 是否与当前打开的页面同源（协议和域名相同）
     */
    private static boolean isPageOrigin(WebView view, String url) {
        // getOriginalUrl is the URL first requested for the current page, before redirects. A null
        // page URL counts as the same origin, so that navigation stays inside.
        String pageUrl = view.getOriginalUrl();
        if (pageUrl == null) {
            return true;
        }
        Uri page = Uri.parse(pageUrl);
        Uri target = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), target.getScheme()) && TextUtils.equals(page.getHost(), target.getHost());
    }

    private void initListener() {
        getReloadBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    //重新请求出错的页面
                    BaseWebView.this.loadUrl(failingUrl);
                    BaseWebView.this.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the image and button's layout space while the web view
                    // returns from GONE.
                    BaseWebView.this.getImageView().setVisibility(View.INVISIBLE);
                    BaseWebView.this.getReloadBtn().setVisibility(View.INVISIBLE);
            }
        });
    }

    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView iv) {
        this.noNetIv = iv;
    }

    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    /**
     * Reads the same field as getImageView, and both setters write it, so either pair can be used.
     */
    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Hosts must forward their onActivityResult here so the chrome client receives activity
     * results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        userCenterChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
