// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu Map SDK (not served, JNI-backed). No
// renderer: it keeps the map state the app sets (status, location layer, location data).
package com.baidu.mapapi.map;

public class BaiduMap {

    private MapStatus mapStatus = new MapStatus(12f, null);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** Without a renderer there is nothing to animate: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** Ignored while the location layer is off, as in the SDK. */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) myLocationData = data;
    }
}
