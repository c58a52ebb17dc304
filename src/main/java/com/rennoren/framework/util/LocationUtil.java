/*
 * Returns the device's last known position as a LocationBean, preferring a cached GPS fix and
 * falling back to the network provider. Both methods check for fine or coarse permission first and
 * return (0.0, 0.0) without it. The shared listener has empty callbacks; it is registered only so
 * the network provider keeps producing fixes that a later getLastKnownLocation can return.
 */
package com.rennoren.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.rennoren.framework.bean.LocationBean;

public class LocationUtil {

    private static LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Returns (0.0, 0.0) when no fix exists or no location permission is granted; LocationBean
     * takes longitude first. With GPS on, it uses the last GPS fix and otherwise falls back to the
     * network path.
     */
    public static LocationBean getLocation(Context context) {
        LocationBean location = new LocationBean(0.0, 0.0);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either permission is enough; the zero location is returned only when both are denied.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        boolean isGPSProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSProviderEnable) {
            // 获取直接定位结果
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                location = new LocationBean(gpsLocation.getLongitude(), gpsLocation.getLatitude());// 坐标系为GPS坐标系
            } else {
                // 获取基站、IP地址、WIFI热点信息进行定位
                location = getLngAndLatWithNetwork(context);
            }
        } else {
            // Requests network fixes every 1000 ms with no minimum distance, which needs a thread
            // with a Looper, such as the main thread. The value returned by this call still comes
            // from the cached fix read below.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                location = new LocationBean(networkLocation.getLongitude(), networkLocation.getLatitude());// 坐标系为GPS坐标系
            }
        }
        return location;
    }

    /**
     * Serves both as the GPS fallback and as a direct entry point, and repeats the permission
     * check so a direct call without permission also gets (0.0, 0.0).
     */
    public static LocationBean getLngAndLatWithNetwork(Context context) {
        LocationBean location = new LocationBean(0.0, 0.0);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Without a cached network fix the zero location from the start is returned, so callers
        // cannot tell it apart from a real fix at (0, 0).
        if (networkLocation != null) {
            location = new LocationBean(networkLocation.getLongitude(), networkLocation.getLatitude());
        }
        return location;
    }

}
