/*
 * Callback contract for deciding whether a URL opens a new page and for reacting when page loading
 * starts and finishes.
 */
package com.rennoren.framework.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * 定义WebViewClient的回调方法
 */
public interface WebViewClientInterface {
    boolean isOpenNewPage(WebView webView, String url);
    void onPageStarted(WebView webView, String url, Bitmap favicon);
    void onPageFinished(WebView webView, String url);
}
