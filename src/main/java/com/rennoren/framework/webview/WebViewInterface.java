package com.rennoren.framework.webview;

/**
 * 定义WebView的主要获取url和判断是否为主页面的方法
 */
public interface WebViewInterface {

    /**
     * 获取url
     */
    public String getWebViewUrl();

    /**
     * 判断是否为主页面
     */
    public boolean isMain();
}
