/*
 * Builds request URLs from the server URL in BaseApplication.serverUrl. It also posts an empty
 * body to the device poll sync endpoint and returns the parsed JSON reply.
 */
package com.rennoren.qss.util;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiUtil {

    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static String getServerUrl() {
        return BaseApplication.serverUrl;
    }

    /**
     * No slash is added, so a path "/index.html" gives serverUrl + "/webtest/app/index.html".
     */
    public static String getHtmlUrl(String path) {
        return ApiUtil.getServerUrl() + "/webtest/app" + path;
    }

    public static String getUrl(String path) {
        return ApiUtil.getServerUrl() + path;
    }

    public static JSONObject getPollSync() {
        return HttpUtil.post(ApiUtil.getUrl("/api/public/device/poll/sync"), null);
    }

}
