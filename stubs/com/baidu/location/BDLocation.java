// Stand-in for the Baidu location SDK: one position fix (degrees); the stand-in's fixes are exact,
// so the radius is 0.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 0f;
    }
}
