// Stand-in for com.amap.api.location.AMapLocationListener (AMap location SDK, not served).
package com.amap.api.location;

/** Receives each fix or failure from an AMapLocationClient, on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
