// Stand-in for the Baidu map SDK: the description of something to put on the map
// (BaiduMap.addOverlay). MarkerOptions is the only kind the app uses.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }
}
