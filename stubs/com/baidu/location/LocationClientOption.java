// Stand-in for the Baidu location SDK: settings of a LocationClient. Only the scan span changes
// what the stand-in does (ms between fixes; below 1000 means a single fix); GPS and the
// coordinate type are accepted and change nothing.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
