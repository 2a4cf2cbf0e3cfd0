// Stand-in for com.amap.api.location.AMapLocationQualityReport (AMap location SDK, not served).
package com.amap.api.location;

/** Device state at the time of a fix: Wi-Fi switch, GPS status (the codes LocationManager names), satellites, network. */
public class AMapLocationQualityReport {
    public static final int GPS_STATUS_OK = 0;
    public static final int GPS_STATUS_NOGPSPROVIDER = 1;
    public static final int GPS_STATUS_OFF = 2;
    public static final int GPS_STATUS_MODE_SAVING = 3;
    public static final int GPS_STATUS_NOGPSPERMISSION = 4;

    boolean wifiAble;
    int gpsStatus = GPS_STATUS_OK;
    int gpsSatellites;
    String networkType = "UNKNOWN";
    long netUseTime;

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSStatus() {
        return gpsStatus;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public String getNetworkType() {
        return networkType;
    }

    public long getNetUseTime() {
        return netUseTime;
    }
}
