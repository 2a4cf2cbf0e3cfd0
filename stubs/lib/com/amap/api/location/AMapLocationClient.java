// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, not served).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Locates with the device's last known fix (GPS, then network), reverse-geocodes it with
 * android.location.Geocoder, and delivers the result to the listener on the main thread. With a
 * once-only option one result is delivered per startLocation(); otherwise one every interval.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation loc = locate();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(loc);
            }
        }
    };

    public AMapLocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener参数不能为null");
        }
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts locating; the first result is posted to the main thread. */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationQualityReport report = new AMapLocationQualityReport();
        report.wifiAble = wifiEnabled();
        report.networkType = networkType();
        Location fix = null;
        boolean denied = false;
        if (lm == null) {
            report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
        } else {
            if (!lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
            } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_OFF;
            }
            AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
            if (mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_MODE_SAVING;
            }
            String[] providers = mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    ? new String[]{LocationManager.NETWORK_PROVIDER}
                    : mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    ? new String[]{LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                try {
                    fix = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    denied |= e instanceof SecurityException;
                }
                if (fix != null) {
                    break;
                }
            }
            if (denied && report.gpsStatus == AMapLocationQualityReport.GPS_STATUS_OK) {
                report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION;
            }
        }
        AMapLocation loc;
        if (fix == null) {
            loc = new AMapLocation(LocationManager.NETWORK_PROVIDER);
            loc.setTime(System.currentTimeMillis());
            if (denied) {
                loc.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
                loc.errorInfo = "缺少定位权限";
                loc.locationDetail = "定位权限被禁用,请授予应用定位权限";
            } else {
                loc.errorCode = AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP;
                loc.errorInfo = "定位失败，没有可用的定位结果";
                loc.locationDetail = "未获得设备的定位信息，请开启GPS或网络定位后重试";
            }
        } else {
            loc = new AMapLocation(fix);
            loc.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI;
            if (fix.getExtras() != null) {
                loc.satellites = fix.getExtras().getInt("satellites", 0);
            }
            report.gpsSatellites = loc.satellites;
            if (option.isNeedAddress()) {
                long begin = System.currentTimeMillis();
                fillAddress(loc);
                report.netUseTime = System.currentTimeMillis() - begin;
            }
        }
        loc.qualityReport = report;
        return loc;
    }

    private void fillAddress(AMapLocation loc) {
        if (!Geocoder.isPresent()) {
            return;
        }
        AMapLocationClientOption.GeoLanguage lang = option.getGeoLanguage();
        Locale locale = lang == AMapLocationClientOption.GeoLanguage.ZH ? Locale.CHINA
                : lang == AMapLocationClientOption.GeoLanguage.EN ? Locale.ENGLISH : Locale.getDefault();
        try {
            List<Address> list = new Geocoder(context, locale).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            loc.country = nz(a.getCountryName());
            loc.province = nz(a.getAdminArea());
            // Municipalities have no separate locality: the province is the city.
            loc.city = nz(a.getLocality() != null ? a.getLocality()
                    : a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea());
            loc.district = nz(a.getSubLocality());
            loc.poiName = nz(a.getFeatureName());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            loc.address = sb.toString();
        } catch (IOException | IllegalArgumentException e) {
            loc.locationDetail = "逆地理编码失败: " + e.getMessage();
        }
    }

    private boolean wifiEnabled() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wm != null && wm.isWifiEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String networkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "UNKNOWN" : info.getTypeName();
        } catch (RuntimeException e) {
            return "UNKNOWN";
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
