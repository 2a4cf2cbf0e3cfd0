// Stand-in for com.amap.api.location.AMapLocation (AMap location SDK, not served).
package com.amap.api.location;

import android.location.Location;

/** A fix (error code 0) or a failure (non-zero code with error text), plus its address. */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    int errorCode;
    String errorInfo = "success";
    String locationDetail = "";
    int locationType;
    int satellites;
    String country = "";
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String adCode = "";
    String address = "";
    String poiName = "";
    AMapLocationQualityReport qualityReport = new AMapLocationQualityReport();

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getSatellites() {
        return satellites;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
