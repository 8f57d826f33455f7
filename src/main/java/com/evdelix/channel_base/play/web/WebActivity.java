/*
 * Hosts the payment web page and acts as its native side. It builds a WebViewBase, registers
 * itself as page loader, native pay bridge, quit handler and web pay handler, then loads the URL
 * from the PARAM_URL extra. Pay requests from JS go through CutPayManager, and their results are
 * forwarded to ChannelPayManager's payCallback. Links to native pay apps arrive from the client
 * through onNativePayBridge. Back navigation walks the web history before asking the user to
 * confirm leaving.
 */
package com.evdelix.channel_base.play.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.play.web.iapi.INativePayBridge;
import com.evdelix.channel_base.play.web.iapi.IPageLoader;
import com.evdelix.channel_base.play.web.webview.JavaInterface;
import com.evdelix.channel_base.play.web.webview.WebViewBase;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.UiUtil;

public class WebActivity extends Activity implements INativePayBridge, IPageLoader, JavaInterface.QuitInterface, JavaInterface.WebPayInterface {

    public static final String PARAM_URL = "param_url";
    private static final String TAG = WebActivity.class.getName();

    private WebViewBase webViewBase;
    private String originalUrl;
    /**
     * Starts this activity with the URL to load; the extra set here is what initView and initData
     * read.
     */
    public static void enter(Context context,String url){
        Intent intent=new Intent(context,WebActivity.class);
        intent.putExtra(PARAM_URL,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent in initView and initData returns the new
        // URL; without it the reload would use the first URL.
        setIntent(intent);
        // The WebView is rebuilt rather than reused, so the history of the previous page is
        // dropped.
        initView();
        initData();
    }

    private void  initView(){
        webViewBase = new WebViewBase(this);
        webViewBase.setPageLoader(this);

        webViewBase.setWxPayBridge(this);

        // getExtras() must be non-null, which enter guarantees; initData reads the same value
        // again.
        originalUrl = getIntent().getExtras().getString(PARAM_URL);

        setContentView(webViewBase);

        webViewBase.setQuitInterface(this);
        webViewBase.setWebPayInterface(this);

        LogUtil.d(TAG + ",onCreate");
    }

    private void initData(){
        // The progress dialog stays up until onProgressChanged reports more than 60.
        UiUtil.showProgressDialog(this);
        originalUrl=getIntent().getStringExtra(PARAM_URL);
        webViewBase.loadUrl(originalUrl);

    }

    @Override
    public void showPayQuitDialog() {
        LogUtil.d("payActivity showDialog");
        // The layout and button ids are looked up by name at run time, so the host package must
        // contain resources with exactly these names; getIdentifier returns 0 when one is missing.
        View contentView = LayoutInflater.from(this).inflate(getResources().getIdentifier("evdelix_channel_dialog_play", "layout", getPackageName()),null);
        final Dialog dialog = new AlertDialog.Builder(this).create();//先得到构造器  
        // show() runs before setContentView on the window so that the custom layout replaces the
        // content the AlertDialog installs when it is first shown.
        dialog.show();
        dialog.getWindow().setContentView(contentView);

        Button buttonCancel = contentView.findViewById(getResources().getIdentifier("evdelix_btn_play_cancel", "id", getPackageName()));
        Button buttonContinue = contentView.findViewById(getResources().getIdentifier("evdelix_btn_play_continue", "id", getPackageName()));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel closes the dialog and leaves the page; continue only closes the dialog.
                finish();
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onPayResult(int result) {
    }

    @Override
    public void onProgressChanged(int progress) {
        // For example, 45 keeps the dialog and 61 hides it; hideProgressDialog can be called
        // several times as progress climbs to 100.
        if (progress > 60) {
            UiUtil.hideProgressDialog();
        }
    }

    @Override
    public void onQuit() {
    }

    @Override
    public void onNativePayBridge(int payType, String url) {
        try {
            // Opens the scheme link in whichever app handles it; if none does, startActivity
            // throws and the catch runs instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // 1 is the WeChat scheme
            if (payType == 1) {
                finish();
            }
        }catch(Exception e){
            // Only type 1 shows a toast when no app is found; a failed type 2 link is dropped
            // without notice.
            if (payType == 1) {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only on the first page does it ask before leaving.
        if(webViewBase.canGoBack()){
            webViewBase.goBack();
        }
        else{
            showPayQuitDialog();
        }
    }

    @Override
    public void back2Game() {
        finish();
    }

    @Override
    public void invokePay(int payType, String params) {
        // The params string from the page is not passed on; CutPayManager reads the order
        // parameters from ChannelPayManager instead.
        CutPayManager.getInstance().invokePay(this, payType, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // payCallback may be unset, hence the null check on both paths.
                if (ChannelPayManager.getInstance().payCallback != null) {
                    ChannelPayManager.getInstance().payCallback.onSuccess("支付成功");
                }
            }

            @Override
            public void onFailure(int code, String message) {

                // A failure also shows its message to the user before the code is forwarded.
                UiUtil.showToast(WebActivity.this, message);

                if (ChannelPayManager.getInstance().payCallback != null) {
                    ChannelPayManager.getInstance().payCallback.onFailure(code, message);
                }
            }

        });
    }

}
