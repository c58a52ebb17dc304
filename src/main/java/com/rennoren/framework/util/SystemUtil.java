/*
 * Device and package helpers: Build fields for brand, model and OS release, an uninstall prompt
 * for this app, and an installed-package check through the application context. There is also a
 * restart that moves to the main thread before relaunching the launcher activity.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.rennoren.framework.BaseApplication;

public class SystemUtil {

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 打开系统卸载本应用的界面
     */
    public static void uninstall(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isInstalled(String packageName) {
        try {
            // Flag 0 asks for basic package info only. NameNotFoundException is the only signal of
            // absence here.
            BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在新任务中重新打开启动页，可在子线程调用
     */
    public static void restartApp(Activity activity) {
        // Posting to the main looper lets worker threads call this method. The relaunch itself
        // uses the application context stored in BaseApplication.
        new Handler(Looper.getMainLooper()).post(BaseApplication::backToFirstActivity);
    }

}
