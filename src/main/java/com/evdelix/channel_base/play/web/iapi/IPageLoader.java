package com.evdelix.channel_base.play.web.iapi;

/**
 * Told how far the web cashier's page has loaded.
 */
public interface IPageLoader {
    void onPageFinished();

    /**
     * progress is WebView's value, from 0 to 100, passed on by WebViewBase's chrome client.
     */
    void onProgressChanged(int progress);
}
