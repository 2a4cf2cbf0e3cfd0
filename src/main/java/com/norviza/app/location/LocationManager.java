/*
 * Wraps one AMap location client in a process-wide singleton: init creates it from a Context,
 * getSelf hands it out afterwards, and startLocation requests a single high-accuracy fix with
 * address data. Results arrive in locationListener, which keeps the latest successful fix for
 * getLoc and forwards it to the registered LocationCallback. It also logs a readable report of the
 * fix or the error, plus the quality report. init must run before getSelf, so it precedes
 * startLocation and stopLocation.
 */
package com.norviza.app.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationQualityReport;

import java.text.SimpleDateFormat;

public class LocationManager {
	/**
	 * The single shared instance, null until init runs.
	 */
	private static LocationManager manager;
	private Context context;
	/**
	 * Last successful fix; stays null until one arrives and is never replaced by a failed one.
	 */
	private AMapLocation loc = null;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Package-private; holds at most one callback, replaced by each setLocationListener call.
	 */
	LocationCallback listener;

	private LocationManager(Context context) {
		this.context = context;
		initLocation(context);
	}

	/**
	 * Only the first call builds the manager; later calls keep it and ignore their Context. A null
	 * Context throws even after init.
	 */
	public static void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		if (manager == null) {
			manager = new LocationManager(context);
		}
	}

	/**
	 * Throws IllegalArgumentException rather than creating an instance lazily, so init must come
	 * first.
	 */
	public static LocationManager getSelf() {
		if (manager == null) {
			throw new IllegalArgumentException("please init() before.");
		}
		return manager;
	}

	public AMapLocation getLoc() {
		return loc;
	}

	/**
	 * Passing null stops forwarding; successful fixes are still stored in loc.
	 */
	public void setLocationListener(LocationCallback listener) {
		this.listener = listener;
	}

	/**
	 * locationListener is already assigned when this runs from the constructor, because instance
	 * field initializers execute before the constructor body even though the field is declared
	 * below it.
	 */
	private void initLocation(Context context) {
		// 初始化client
		locationClient = new AMapLocationClient(context);
		// 设置定位参数
		locationOption = getDefaultOption();
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Configures high-accuracy positioning that requests address data, times network requests
		// out after 30000 ms, and turns the location cache off.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(false);
		mOption.setHttpTimeOut(30000);
		mOption.setInterval(2000);
		mOption.setNeedAddress(true);
		// Asks for one result per start instead of repeated results at the 2000 ms interval.
		mOption.setOnceLocation(true);
		mOption.setOnceLocationLatest(false);
		// Static setter: the protocol choice applies to the AMapLocationClientOption class as a
		// whole, not only to this option object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		mOption.setSensorEnable(false);
		mOption.setWifiScan(true);
		mOption.setLocationCacheEnable(false);
		mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
		return mOption;
	}

	// 声明定位回调监听器
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Null results are only logged; loc and the listener are left untouched.
			if (aMapLocation != null) {
				// One buffer collects either the success or the failure details, then the quality
				// report and callback time; the whole text is logged at error level under tag
				// "hm".
				StringBuffer sb = new StringBuffer();
				// errCode等于0代表定位成功，其他的为定位失败
				if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					// Stored and forwarded before the report is built, so the callback sees the
					// fix even if the logging that follows throws.
					loc = aMapLocation;
					// Without a listener the fix is only stored.
					if (listener != null) {
						listener.onLocationChanged(aMapLocation);
					}
					sb.append("定位成功" + "\n");
					// 定位成功回调信息，设置相关消息
					sb.append("定位类型: " + aMapLocation.getLocationType() + "\n");
					sb.append("经    度    : " + aMapLocation.getLongitude() + "\n");
					sb.append("纬    度    : " + aMapLocation.getLatitude() + "\n");
					sb.append("精    度    : " + aMapLocation.getAccuracy() + "米" + "\n");
					sb.append("提供者    : " + aMapLocation.getProvider() + "\n");

					sb.append("速    度    : " + aMapLocation.getSpeed() + "米/秒" + "\n");
					sb.append("角    度    : " + aMapLocation.getBearing() + "\n");
					// 获取当前提供定位服务的卫星个数
					sb.append("星    数    : " + aMapLocation.getSatellites() + "\n");
					sb.append("国    家    : " + aMapLocation.getCountry() + "\n");
					sb.append("省            : " + aMapLocation.getProvince() + "\n");
					sb.append("市            : " + aMapLocation.getCity() + "\n");
					sb.append("城市编码 : " + aMapLocation.getCityCode() + "\n");
					sb.append("区            : " + aMapLocation.getDistrict() + "\n");
					sb.append("区域 码   : " + aMapLocation.getAdCode() + "\n");
					sb.append("地    址    : " + aMapLocation.getAddress() + "\n");
					sb.append("兴趣点    : " + aMapLocation.getPoiName() + "\n");
					// 定位完成的时间
					sb.append("定位时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(aMapLocation.getTime()) + "\n");
				} else {
					// 定位失败
					sb.append("定位失败" + "\n");
					sb.append("错误码:" + aMapLocation.getErrorCode() + "\n");
					sb.append("错误信息:" + aMapLocation.getErrorInfo() + "\n");
					sb.append("错误描述:" + aMapLocation.getLocationDetail() + "\n");
				}
				// 定位质量报告及回调时间
				Log.e("hm", sb.append("***定位质量报告***").append("\n")
						.append("* WIFI开关：").append(aMapLocation.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n")
						.append("* GPS状态：").append(getGPSStatusString(aMapLocation.getLocationQualityReport().getGPSStatus())).append("\n")
						.append("* GPS星数：").append(aMapLocation.getLocationQualityReport().getGPSSatellites()).append("\n")
						.append("* 网络类型：" + aMapLocation.getLocationQualityReport().getNetworkType()).append("\n")
						.append("* 网络耗时：" + aMapLocation.getLocationQualityReport().getNetUseTime()).append("\n")
						.append("****************").append("\n")
						.append("回调时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "\n")
						.toString());
			} else {
				Log.e("hm","定位失败，loc is null");
			}
		}
	};

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// Stopping a running client first means each call begins a new request even if one is
		// still running.
		if (locationClient.isStarted()) {
			locationClient.stopLocation();
		}
		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// The null check lets repeated calls pass without touching a client that has already been
		// released.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * 获取GPS状态的字符串
	 * 
	 * @param statusCode
	 *            GPS状态码
	 */
	private String getGPSStatusString(int statusCode) {
		// Status codes not listed below return an empty string, which the report prints as it is.
		String str = "";
		switch (statusCode) {
		case AMapLocationQualityReport.GPS_STATUS_OK:
			str = "GPS状态正常";
			break;
		case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
			str = "手机中没有GPS Provider，无法进行GPS定位";
			break;
		case AMapLocationQualityReport.GPS_STATUS_OFF:
			str = "GPS关闭，建议开启GPS，提高定位质量";
			break;
		case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
			str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
			break;
		case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
			str = "没有GPS定位权限，建议开启gps定位权限";
			break;
		}
		return str;
	}
}
