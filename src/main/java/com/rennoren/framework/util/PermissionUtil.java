/*
 * Checks whether permissions are already granted, without requesting any. Each public method maps
 * to one manifest permission, except hasCameraStorage, which needs both camera and storage. Each
 * check asks ContextCompat for the grant state.
 */
package com.rennoren.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查，只判断是否已授权
 */
public class PermissionUtil {

    public static boolean hasWriteContact(Context context) {
        return has(context, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean hasStorage(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasLocation(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCamera(Context context) {
        return has(context, Manifest.permission.CAMERA);
    }

    public static boolean hasCameraStorage(Context context) {
        // True only when both are granted. The camera check runs first and short-circuits the
        // storage check.
        return hasCamera(context) && hasStorage(context);
    }

    private static boolean has(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
