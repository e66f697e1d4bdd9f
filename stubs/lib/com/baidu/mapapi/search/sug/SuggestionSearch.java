// Stand-in for com.baidu.mapapi.search.sug.SuggestionSearch of the Baidu Search SDK (not served,
// JNI-backed; the real one asks Baidu's servers). It searches the places around the stand-in
// device position (com.baidu.location.StandInPlace, system properties tjej.location.*): a place
// matches when its name contains the keyword or the keyword contains its name (so a location
// description such as "在人民广场附近" finds 人民广场); with citylimit, only when the requested city
// is the place's city. The result reaches the listener on the main thread, as the SDK's does.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.StandInPlace;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (keyword.isEmpty()) return false;
        String city = StandInPlace.city();
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        if (!option.cityLimit || sameCity(option.city, city)) {
            for (StandInPlace place : StandInPlace.places()) {
                if (place.name.contains(keyword) || keyword.contains(place.name)) {
                    found.add(new SuggestionResult.SuggestionInfo(place.name, city, StandInPlace.district(),
                            new LatLng(place.latitude, place.longitude)));
                }
            }
        }
        SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
        handler.post(() -> {
            if (listener != null) listener.onGetSuggestionResult(result);
        });
        return true;
    }

    /** "上海" and "上海市" name the same city. */
    private static boolean sameCity(String asked, String city) {
        if (asked == null || asked.isEmpty()) return true;
        return city.startsWith(asked) || asked.startsWith(city);
    }

    public void destroy() {
        listener = null;
    }
}
