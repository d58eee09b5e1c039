// Stand-in for the Baidu location SDK (com.baidu.location; not on any registry, and it needs a device):
// the listener LocationClient reports to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
