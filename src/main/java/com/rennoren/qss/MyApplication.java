/*
 * Sets up shared state when the process starts: the base URLs from the server_url resource,
 * xUtils, a device serial created only once, and the app home folder. getInstance returns the
 * instance stored here, or null before onCreate runs.
 */
package com.rennoren.qss;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.util.FileUtil;

import org.xutils.x;

import java.util.UUID;

public class MyApplication extends BaseApplication {

    public static String appUrl;

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serverUrl = getString(R.string.server_url);
        // Derived from serverUrl, so serverUrl must be set first.
        versionUrl = serverUrl + "/api/public/version/check";
        packageName = getPackageName();
        appUrl = serverUrl;
        x.Ext.init(this);
        // 设备序列号只生成一次
        if (CacheUtil.getDeviceSN() == null) {
            CacheUtil.saveDeviceSN(UUID.randomUUID().toString());
        }
        FileUtil.makeAppHome();
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
