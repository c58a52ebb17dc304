/*
 * Applies one default configuration to an X5 WebView: JavaScript, DOM storage, file access, wide
 * viewport with overview mode, UTF-8 and mixed content. It installs a WebViewClient and a
 * WebChromeClient that run the X5 defaults first and then forward page start, page finish,
 * progress and title events. Whether a URL load is overridden is decided entirely by the caller's
 * WebViewClientInterface.
 */
package com.rennoren.framework.webview;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 WebView的默认设置
 */
public class WebViewUtil {

    /**
     * 设置页面参数，并把WebViewClient、WebChromeClient的回调转给client、chrome
     */
    public static void loadDefaultConfig(WebView x5WebView, Activity activity, final WebViewClientInterface client, final WebChromeClientInterface chrome) {
        WebSettings settings = x5WebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Together with overview mode, this lays pages out at their viewport width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT follows normal HTTP cache headers.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许https页面加载http资源
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        x5WebView.setWebViewClient(new WebViewClient() {
            /**
             * 返回true表示已自行处理(如打开新页面)，false表示由WebView继续加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base method is not called, so the answer comes only from the client;
                // returning false leaves navigation to the WebView.
                return client.isOpenNewPage(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base method runs before forwarding, so default handling is already done when
                // the client sees the event.
                super.onPageStarted(view, url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                client.onPageFinished(view, url);
            }
        });

        x5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // As above, the X5 default runs first; the chrome listener then gets each progress
                // value and each title.
                super.onProgressChanged(view, progress);
                chrome.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                chrome.onReceivedTitle(view, title);
            }
        });
    }

}
