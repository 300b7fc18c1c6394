// Stand-in for the Baidu map SDK: a marker placed on the map by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private Bundle extraInfo;

    Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    /** The marker's image as the app set it (null when none). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
