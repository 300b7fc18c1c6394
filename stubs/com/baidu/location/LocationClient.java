// Stand-in for the Baidu location SDK: the location client. After start() it hands its
// registered listeners a fix on the main thread (through a Handler), then again every scan span
// while started (one fix when the span is below 1000 ms); stop() ends that. The position comes
// from the System property "solsario.location" = "lat,lng" (read at each fix), default
// "39.9087,116.3975".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final String LOCATION_PROPERTY = "solsario.location";
    static final String DEFAULT_LOCATION = "39.9087,116.3975";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private static BDLocation currentLocation() {
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        BDLocation location = parse(value);
        if (location == null) {
            System.out.println("LocationClient: bad " + LOCATION_PROPERTY + " \"" + value
                    + "\", using " + DEFAULT_LOCATION);
            location = parse(DEFAULT_LOCATION);
        }
        return location;
    }

    private static BDLocation parse(String value) {
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new BDLocation(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
