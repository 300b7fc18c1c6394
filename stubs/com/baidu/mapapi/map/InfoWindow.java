// Stand-in for the Baidu map SDK: a pop-up shown above a point of the map
// (BaiduMap.showInfoWindow; MapView draws it as a frame, not its image); a tap on it calls its
// OnInfoWindowClickListener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
