// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, not served).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Locates with the device's last known fix (GPS, then network); with none and GPS on, it waits for
 * the device's next GPS fix. The fix is reverse-geocoded with android.location.Geocoder and
 * delivered to the listener on the main thread: one result per startLocation(). The option is not
 * read (see AMapLocationClientOption).
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;
    /** The single GPS update asked for while no fix is at hand, until it arrives or is stopped. */
    private LocationListener pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            AMapLocation loc = locate();
            if (loc != null) {
                started = false;
                listener.onLocationChanged(loc);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts locating; the result is posted to the main thread. */
    public void startLocation() {
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
        if (pending != null) {
            locationManager().removeUpdates(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The result to deliver now, or null when it waits for the device's next GPS fix. */
    private AMapLocation locate() {
        LocationManager lm = locationManager();
        final AMapLocationQualityReport report = new AMapLocationQualityReport();
        report.wifiAble = wifiEnabled();
        report.networkType = networkType();
        Location fix = null;
        boolean denied = false;
        if (!lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
        } else if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_OFF;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                fix = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                denied = true;
            }
            if (fix != null) {
                break;
            }
        }
        if (denied && report.gpsStatus == AMapLocationQualityReport.GPS_STATUS_OK) {
            report.gpsStatus = AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION;
        }
        if (fix != null) {
            return fromFix(fix, report);
        }
        if (report.gpsStatus == AMapLocationQualityReport.GPS_STATUS_OK) {
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location next) {
                    pending = null;
                    started = false;
                    listener.onLocationChanged(fromFix(next, report));
                }
            };
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, pending, Looper.getMainLooper());
            return null;
        }
        // With no device fix and GPS unusable, this stub returns a failure at once; the AMap SDK
        // also tries its own network positioning from Wi-Fi and cell data.
        AMapLocation loc = new AMapLocation(LocationManager.NETWORK_PROVIDER);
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
        loc.qualityReport = report;
        return loc;
    }

    /** The device's fix as a result, with its address. */
    private AMapLocation fromFix(Location fix, AMapLocationQualityReport report) {
        AMapLocation loc = new AMapLocation(fix);
        // Any fix not from GPS is typed as Wi-Fi here, while the SDK also reports other types,
        // such as cell positioning.
        loc.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI;
        if (fix.getExtras() != null) {
            loc.satellites = fix.getExtras().getInt("satellites", 0);
        }
        report.gpsSatellites = loc.satellites;
        long begin = System.currentTimeMillis();
        fillAddress(loc);
        report.netUseTime = System.currentTimeMillis() - begin;
        loc.qualityReport = report;
        return loc;
    }

    private void fillAddress(AMapLocation loc) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            loc.country = emptyIfNull(a.getCountryName());
            loc.province = emptyIfNull(a.getAdminArea());
            // Municipalities have no separate locality: the province is the city.
            loc.city = emptyIfNull(a.getLocality() != null ? a.getLocality()
                    : a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea());
            loc.district = emptyIfNull(a.getSubLocality());
            loc.poiName = emptyIfNull(a.getFeatureName());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            loc.address = sb.toString();
        } catch (IOException e) {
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
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "UNKNOWN" : info.getTypeName();
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
