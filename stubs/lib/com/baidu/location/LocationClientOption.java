// Stand-in for com.baidu.location.LocationClientOption of the Baidu Location SDK (not served,
// JNI-backed). The options that shape a result (interval, address, description, POIs) are kept
// and used by the LocationClient stand-in; the ones about the positioning engine itself (GPS,
// coordinate system, process, crash and simulation settings) have nothing to act on: the
// stand-in reports its place as given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    /** Interval of repeated results in ms; below 1000 there is one result per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** "all" asks for the address. */
    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    /** The stand-in's address always comes in the new form. */
    public void setNeedNewVersionRgc(boolean need) {
    }
}
