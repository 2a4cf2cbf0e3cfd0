/*
 * Receives each successful location fix that LocationManager forwards to its listener.
 */
package com.norviza.app.location;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
	void onLocationChanged(AMapLocation loc);
}
