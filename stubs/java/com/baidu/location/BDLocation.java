// Stand-in for the com.baidu.location SDK (not served): the address android.location.Geocoder
// found for a fix from Android's LocationManager (the fields are null without one).
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private String country;
    private String province;
    private String city;
    private String district;
    private String addrStr;

    BDLocation(Address address) {
        if (address != null) {
            country = address.getCountryName();
            province = address.getAdminArea();
            city = address.getLocality();
            district = address.getSubLocality();
            addrStr = address.getAddressLine(0);
        }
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
