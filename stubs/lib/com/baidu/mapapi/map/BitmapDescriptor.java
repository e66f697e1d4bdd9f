// Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu Map SDK (not served,
// JNI-backed): an image for the map, here the app resource it comes from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
