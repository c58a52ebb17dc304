/*
 * Callback contract for a WebView's received page title and loading-progress changes.
 */
package com.rennoren.framework.webview;

import com.tencent.smtt.sdk.WebView;

/**
 * 定义WebChromeClient的回调方法
 */
public interface WebChromeClientInterface {
    void onReceivedTitle(WebView webView, String title);
    void onProgressChanged(WebView webView, int progress);
}
