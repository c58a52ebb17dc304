/*
 * Builds server request URLs by prepending BaseApplication.serverUrl to a path, such as the
 * web-package version check endpoint.
 */
package com.rennoren.framework;

/**
 * 服务器接口地址
 */
public class Api {

    public static String getApiUrl(String path) {
        return BaseApplication.serverUrl + path;
    }

    /**
     * 网页包版本检查
     */
    public static String getJsonUrl() {
        return getApiUrl("/api/public/html/check");
    }
}
