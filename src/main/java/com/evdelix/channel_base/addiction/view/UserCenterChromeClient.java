/*
 * Bridges a web page's file picker to an Activity result. onShowFileChooser keeps the page's
 * callback and starts the chooser intent on the WebView's Activity. onActivityResult, which the
 * host Activity must forward, hands the parsed Uris to that callback once and then drops it.
 */
package com.evdelix.channel_base.addiction.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The real-name page's chrome client: a file the page asks for is picked by a chooser Activity,
 * whose result comes back through onActivityResult.
 */
public class UserCenterChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER_REQUEST_CODE = 10086;
    private static UserCenterChromeClient sInstance;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The first call creates the instance and every later call returns that same one, whatever
     * context is passed.
     */
    public static UserCenterChromeClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserCenterChromeClient();
        }
        return sInstance;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        ((Activity) webView.getContext()).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        // Returning true tells the WebView that this client will answer filePathCallback itself.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            // Cleared so the page's callback is answered once only; a later result with the same
            // request code then does nothing.
            mFilePathCallback = null;
        }
    }
}
