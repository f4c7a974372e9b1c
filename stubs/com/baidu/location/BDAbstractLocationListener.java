// Stand-in for the Baidu location SDK (com.baidu.location): see BDLocation.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
