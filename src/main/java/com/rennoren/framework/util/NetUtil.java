/*
 * Connectivity checks. isAvailable asks ConnectivityManager whether the active network is
 * connected. ping opens BaseApplication.serverUrl with 3-second timeouts and reports whether any
 * HTTP response came back.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennoren.framework.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

    private static final int PING_TIMEOUT = 3000;

    /**
     * 是否有已连接的网络
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 服务器(BaseApplication.serverUrl)是否可访问，有任何HTTP响应即为true；需在子线程调用
     */
    public static boolean ping() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(BaseApplication.serverUrl).openConnection();
            conn.setConnectTimeout(PING_TIMEOUT);
            conn.setReadTimeout(PING_TIMEOUT);
            // Any status, including 404 or 500, counts as reachable; -1 means the reply was not
            // valid HTTP. Timeouts, unknown hosts and a null serverUrl end in the catch as false.
            return conn.getResponseCode() != -1;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
