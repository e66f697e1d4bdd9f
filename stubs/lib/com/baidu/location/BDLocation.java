// Stand-in for com.baidu.location.BDLocation of the Baidu Location SDK (not served, JNI-backed):
// one location result, as LocationClient builds it from StandInPlace and its options.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final Address address;
    private final String locationDescribe;
    private final List<Poi> poiList;

    BDLocation(double latitude, double longitude, float radius, float direction, Address address,
               String locationDescribe, List<Poi> poiList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.address = address;
        this.locationDescribe = locationDescribe;
        this.poiList = poiList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }

    /** Never null; its fields are null unless the address was asked for. */
    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }

    /** Null unless setIsNeedLocationDescribe(true). */
    public String getLocationDescribe() {
        return locationDescribe;
    }

    /** Null unless setIsNeedLocationPoiList(true). */
    public List<Poi> getPoiList() {
        return poiList;
    }
}
