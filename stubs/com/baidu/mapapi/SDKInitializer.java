// Stand-in for the Baidu map SDK: initialisation entry point. Nothing to set up: the stand-in map
// needs no key, no native library and no network.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
