// Stand-in for the com.baidu.location SDK (not served): what LocationClient is asked for. Only
// the address setting changes what this stand-in does.
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    boolean needNewVersionRgc;
    int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
