// Stand-in for the com.baidu.location SDK (not served): start() takes the newest last known fix
// from Android's LocationManager, looks up its address with android.location.Geocoder when the
// option asks for one, and hands it to every registered listener.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }

    /**
     * Works synchronously on the calling thread and delivers there; nothing is delivered when no
     * enabled provider has a fix. Needs a location permission, which the caller checks first.
     */
    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (fix == null || location.getTime() > fix.getTime())) {
                fix = location;
            }
        }
        if (fix == null) {
            return;
        }
        Address address = null;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                // No address service answered; the fix goes out without an address.
            }
        }
        BDLocation bdLocation = new BDLocation(address);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
