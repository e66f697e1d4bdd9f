// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK (not served, JNI-backed):
// the map renderer is not rebuilt, so there is no engine to load and initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context appContext) {
    }
}
