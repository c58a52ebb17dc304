// Stand-in for the com.baidu.location SDK (not served): receives the fixes LocationClient hands out.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
