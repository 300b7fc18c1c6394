// Stand-in for the Baidu map SDK: the user's own position as shown on the location layer (a dot;
// accuracy and direction are accepted and not drawn).
package com.baidu.mapapi.map;

public class MyLocationData {

    public final double latitude;
    public final double longitude;

    private MyLocationData(Builder b) {
        this.latitude = b.latitude;
        this.longitude = b.longitude;
    }

    public static class Builder {
        private double latitude;
        private double longitude;

        public Builder() {
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
