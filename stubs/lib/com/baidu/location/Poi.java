// Stand-in for com.baidu.location.Poi of the Baidu Location SDK (not served, JNI-backed):
// a place near the reported location.
package com.baidu.location;

public class Poi {
    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
