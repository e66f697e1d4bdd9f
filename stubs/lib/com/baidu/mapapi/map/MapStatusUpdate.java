// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu Map SDK (not served,
// JNI-backed): a change of map status; unset parts keep the current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(zoom != null ? zoom : current.zoom, target != null ? target : current.target);
    }
}
