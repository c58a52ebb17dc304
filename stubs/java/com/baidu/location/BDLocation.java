// Stand-in for the com.baidu.location SDK (not served): a fix from Android's LocationManager with
// the address android.location.Geocoder found for it (address fields are null without one).
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String country;
    private String province;
    private String city;
    private String district;
    private String addrStr;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (address != null) {
            country = address.getCountryName();
            province = address.getAdminArea();
            city = address.getLocality();
            district = address.getSubLocality();
            addrStr = address.getAddressLine(0);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
