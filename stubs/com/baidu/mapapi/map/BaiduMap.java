// Stand-in for the Baidu map SDK: the map model behind a MapView. It keeps what the app puts on
// the map (markers, map type, the own location, the centre and zoom, the shown info window) and
// asks its MapView to redraw. No tiles, no gestures: a test taps a marker or the shown info
// window with performMarkerClick / performInfoWindowClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private LatLng target;
    private float zoom = 12.0f;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public synchronized void setMapType(int type) {
        if (type != MAP_TYPE_NORMAL && type != MAP_TYPE_SATELLITE) {
            throw new IllegalArgumentException("unknown map type " + type);
        }
        mapType = type;
        view.postInvalidate();
    }

    public synchronized int getMapType() {
        return mapType;
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.postInvalidate();
    }

    public synchronized MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** No animation in the stand-in: the new status is applied at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private synchronized void apply(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.postInvalidate();
    }

    /** Centre of the map, or null while nothing has set it. */
    public synchronized LatLng getTarget() {
        return target;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public synchronized Marker addOverlay(OverlayOptions options) {
        if (!(options instanceof MarkerOptions)) {
            throw new IllegalArgumentException("only markers are supported");
        }
        MarkerOptions mo = (MarkerOptions) options;
        if (mo.position == null) {
            throw new IllegalArgumentException("marker without position");
        }
        Marker marker = new Marker(mo);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public synchronized List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker of this map; returns what the listener returned (false when none). */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l;
        synchronized (this) {
            if (!markers.contains(marker)) {
                throw new IllegalArgumentException("marker is not on this map");
            }
            l = markerClickListener;
        }
        return l != null && l.onMarkerClick(marker);
    }

    public synchronized void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.postInvalidate();
    }

    public synchronized InfoWindow getShownInfoWindow() {
        return infoWindow;
    }

    /** A tap on the shown info window; returns false when none is shown. */
    public boolean performInfoWindowClick() {
        InfoWindow w;
        synchronized (this) {
            w = infoWindow;
        }
        if (w == null) {
            return false;
        }
        if (w.listener != null) {
            w.listener.onInfoWindowClick();
        }
        return true;
    }

    synchronized void clear() {
        markers.clear();
        infoWindow = null;
        locationData = null;
        view.postInvalidate();
    }
}
