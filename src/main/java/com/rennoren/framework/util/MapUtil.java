/*
 * Opens an installed map app with a route to a destination given in Baidu coordinates, plus a
 * display name. The Baidu route receives the coordinates as given, while the Gaode and Tencent
 * routes first convert them with BD2GCJ. Each launcher shows a toast and returns when its app
 * package is not installed. GCJ2BD performs the reverse conversion.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;
import com.rennoren.framework.bean.LocationBean;

public class MapUtil {

    // 百度坐标与火星坐标互转用的常量
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static void openBaidu(double lng, double lat, String address) {
        Context context = BaseApplication.getContext();
        if (!SystemUtil.isInstalled("com.baidu.BaiduMap")) {
            MessageUtil.toast("请先安装百度地图客户端");
            return;
        }
        Intent intent = new Intent();
        // The new-task flag lets startActivity launch from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Baidu URI puts latitude before longitude, and Uri.encode keeps characters such as
        // '&' or '|' in the address from breaking the query.
        intent.setData(Uri.parse("baidumap://map/direction?" + "destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(address) + "&mode=transit&src=" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void openGaoDe(double lng, double lat, String address) {
        Context context = BaseApplication.getContext();
        if (!SystemUtil.isInstalled("com.autonavi.minimap")) {
            MessageUtil.toast("请先安装高德地图客户端");
            return;
        }
        LocationBean gcjLatLng = BD2GCJ(new LocationBean(lng, lat));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.autonavi.minimap");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("androidamap://route?sourceApplication=" + context.getString(R.string.app_name) + "&sname=" + "我的位置" + "&dlat=" + gcjLatLng.getLatitude() + "&dlon=" + gcjLatLng.getLongitude() + "&dname=" + Uri.encode(address) + "&dev=0&m=0&t=1"));
        context.startActivity(intent);
    }

    public static void openTengXun(double lng, double lat, String address) {
        Context context = BaseApplication.getContext();
        if (!SystemUtil.isInstalled("com.tencent.map")) {
            MessageUtil.toast("请先安装腾讯地图客户端");
            return;
        }
        LocationBean gcjLatLng = BD2GCJ(new LocationBean(lng, lat));
        StringBuffer stringBuffer = new StringBuffer().append("qqmap://map/routeplan?type=drive").append("&tocoord=").append(gcjLatLng.getLatitude()).append(",").append(gcjLatLng.getLongitude()).append("&to=" + Uri.encode(address));
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static LocationBean BD2GCJ(LocationBean bdLatLng) {
        // Subtracts the fixed offsets, converts to polar radius and angle, removes small sine and
        // cosine corrections and converts back. For example, Baidu (0.0065, 0.006) gives x = y = 0
        // and radius 0, so the result is GCJ (0, 0).
        double bd_encrypt_x = bdLatLng.getLongitude() - 0.0065;
        double bd_encrypt_y = bdLatLng.getLatitude() - 0.006;
        double bd_z = Math.sqrt(bd_encrypt_x * bd_encrypt_x + bd_encrypt_y * bd_encrypt_y) - 0.00002 * Math.sin(bd_encrypt_y * X_PI);
        double bd_theta = Math.atan2(bd_encrypt_y, bd_encrypt_x) - 0.000003 * Math.cos(bd_encrypt_x * X_PI);
        double gg_lng = bd_z * Math.cos(bd_theta);
        double gg_lat = bd_z * Math.sin(bd_theta);
        return new LocationBean(gg_lng, gg_lat);
    }

    /**
     * Reverses BD2GCJ by adding the corrections and restoring the offsets: GCJ (0, 0) gives radius
     * 0 and an angle of 0.000003, so the result is Baidu (0.0065, 0.006).
     */
    public static LocationBean GCJ2BD(LocationBean ggLatLng) {
        double x = ggLatLng.getLongitude();
        double y = ggLatLng.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new LocationBean(bd_lng, bd_lat);
    }

}
