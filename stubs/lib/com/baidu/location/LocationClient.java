// Stand-in for com.baidu.location.LocationClient of the Baidu Location SDK (not served,
// JNI-backed). No positioning engine is rebuilt: after start() it reports the place of
// StandInPlace (system properties tjej.location.*) to its listeners on the main thread, once, or
// every scan span while started when the span is 1000 ms or more, as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static boolean agreePrivacy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = this::report;

    /** Like the SDK, refuses to be built before the user agreed to the privacy terms. */
    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("LocationClient: privacy terms not agreed (setAgreePrivacy)");
        }
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private void report() {
        if (!started) return;
        String city = option.needAddress ? StandInPlace.city() : null;
        List<StandInPlace> places = StandInPlace.places();
        List<Poi> pois = null;
        if (option.needPoiList) {
            pois = new ArrayList<>();
            for (StandInPlace place : places) pois.add(new Poi(place.name));
        }
        String describe = option.needLocationDescribe && !places.isEmpty() ? "在" + places.get(0).name + "附近" : null;
        BDLocation location = new BDLocation(StandInPlace.latitude(), StandInPlace.longitude(), 20f, 0f,
                new Address(city), describe, pois);
        if (option.scanSpan >= 1000) {
            handler.postDelayed(report, option.scanSpan);
        } else {
            started = false;
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
