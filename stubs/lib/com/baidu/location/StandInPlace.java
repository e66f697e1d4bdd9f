// Stand-in for the device position behind the Baidu Location SDK (com.baidu.location), which is
// JNI-backed and not served. No GPS or network positioning is rebuilt: the "device" stands at the
// place given by system properties, with fixed defaults:
//   tjej.location.lat / tjej.location.lng   coordinates (default 31.2365 / 121.4807)
//   tjej.location.city / tjej.location.district   (default 上海市 / 黄浦区)
//   tjej.location.pois   comma-separated names of the places around it
// The location stand-in and the suggestion search stand-in both read it.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public final class StandInPlace {

    public final String name;
    public final double latitude;
    public final double longitude;

    private StandInPlace(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static double latitude() {
        return Double.parseDouble(System.getProperty("tjej.location.lat", "31.2365"));
    }

    public static double longitude() {
        return Double.parseDouble(System.getProperty("tjej.location.lng", "121.4807"));
    }

    public static String city() {
        return System.getProperty("tjej.location.city", "上海市");
    }

    public static String district() {
        return System.getProperty("tjej.location.district", "黄浦区");
    }

    /** The places around the position, each set a little apart from it (about 100 m a step). */
    public static List<StandInPlace> places() {
        String names = System.getProperty("tjej.location.pois", "人民广场,上海博物馆,上海大剧院,南京东路步行街,外滩");
        List<StandInPlace> list = new ArrayList<>();
        double lat = latitude(), lng = longitude();
        int i = 0;
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            double step = 0.001 * i;
            list.add(new StandInPlace(name, lat + (i % 2 == 0 ? step : -step), lng + step / 2));
            i++;
        }
        return list;
    }
}
