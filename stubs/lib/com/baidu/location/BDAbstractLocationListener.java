// Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu Location SDK (not
// served, JNI-backed): receives the results of a started LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
