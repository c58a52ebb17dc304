/*
 * Starts a phone call to a number. With CALL_PHONE granted it calls directly; otherwise it opens
 * the dialer prefilled with the number.
 */
package com.rennoren.framework.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

public class DeviceUtil {

    /**
     * 有拨号权限时直接拨打，否则打开拨号界面
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL needs no permission, so this default works without the grant.
        String action = Intent.ACTION_DIAL;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            action = Intent.ACTION_CALL;
        }
        Intent intent = new Intent(action, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

}
