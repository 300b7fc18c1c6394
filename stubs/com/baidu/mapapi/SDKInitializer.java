// Stand-in for the Baidu map SDK: initialisation entry point. It only keeps the application
// context; the stand-in map needs no key, no native library and no network.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
