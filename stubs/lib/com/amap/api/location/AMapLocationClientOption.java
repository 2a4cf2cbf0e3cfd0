// Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK, not served).
package com.amap.api.location;

/** Settings of an AMapLocationClient; setters return this. */
public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    public enum GeoLanguage { DEFAULT, ZH, EN }

    private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    private AMapLocationPurpose locationPurpose;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;

    /** Process-wide: applies to every option. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        locationProtocol = protocol;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        locationPurpose = purpose;
        if (purpose == AMapLocationPurpose.SignIn) {
            onceLocation = true;
        }
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
        return this;
    }

    public AMapLocationClientOption setGeoLanguage(GeoLanguage language) {
        this.geoLanguage = language;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation || onceLocationLatest;
    }

    public GeoLanguage getGeoLanguage() {
        return geoLanguage;
    }
}
