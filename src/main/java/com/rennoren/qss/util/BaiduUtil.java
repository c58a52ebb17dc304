/*
 * Requests a single location fix through one shared location client. It sends the country,
 * province, city and district to the web page by calling the page's locationCallback with a JSON
 * object. Each call stops any running request and replaces the listener from the previous call, so
 * only the latest page gets the result.
 */
package com.rennoren.qss.util;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.qss.MyApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.smtt.sdk.WebView;

public class BaiduUtil {

    /**
     * Created once with the application context when the class loads, and reused by every call, so
     * stop and unregister act on the same client.
     */
    public static LocationClient locClientContinuous = new LocationClient(MyApplication.getContext());

    // 上一个页面的监听，重新定位时先移除
    private static BDAbstractLocationListener locationListener;

    public static void startLocation(Activity activity, WebView x5WebView) {
        if (locClientContinuous.isStarted())
            locClientContinuous.stop();
        if (locationListener != null)
            locClientContinuous.unRegisterLocationListener(locationListener);
        locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null location or a null country means nothing is sent to the page.
                if (bdLocation == null)
                    return;
                String country = bdLocation.getCountry();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                String addr = bdLocation.getAddrStr();
                if (country != null) {
                    JSONObject json = new JSONObject();
                    json.put("country", country);
                    json.put("province", province);
                    json.put("city", city);
                    json.put("district", district);
                    // evaluateJavascript has to run on the UI thread, so it is posted to the
                    // activity; the JSON text is spliced directly into the script as the argument.
                    activity.runOnUiThread(() -> {
                        x5WebView.evaluateJavascript("javascript:locationCallback(" + json + ")", s -> {});
                    });
                }
            }
        };
        locClientContinuous.registerLocationListener(locationListener);
        // Address and newer reverse geocoding are enabled so the fields above are filled, and a
        // scan span of 0 asks for one fix instead of periodic updates.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setNeedNewVersionRgc(true);
        option.setScanSpan(0);
        locClientContinuous.setLocOption(option);
        locClientContinuous.start();
    }

}
