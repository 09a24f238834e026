/*
 * Application object that sets up crash reporting, the location and map SDKs and the chat helper,
 * and keeps the latest device position. Platform LocationManager updates reach onLocationChanged.
 * Each fix is recorded and passed through PositionUtil.gps84_To_Gcj02 and then gcj02_To_Bd09
 * before it is stored in latitude/longitude and sent to the optional GpsChangeListener. A separate
 * SDK LocationClient is built in onStarting and torn down in onBreak; its listener only logs.
 * getInstance returns null until onCreate has run.
 */
package com.priterel.carpoolp;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.priterel.carpoolp.services.Gps;
import com.priterel.carpoolp.services.LocationService;
import com.priterel.carpoolp.services.PositionUtil;
import com.priterel.imchat.IMChatHelper;

import java.util.LinkedList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are offered through a dialog whose text, icon and title come from resources, plus
 * a toast.
 */
@ReportsCrashes(
		formKey = "",
		mailTo = "bugreport@reports.example",
		mode = ReportingInteractionMode.DIALOG,
		resDialogText = R.string.bug_report_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.bug_report_title,
		resToastText = R.string.bug_report_title)
public class LocationApplication extends Application implements LocationListener {



	private static LocationApplication application;
	public static LocationService locationService;
	public static LocationClient mClient;
	public Vibrator mVibrator;
	Location location;
	public LocationManager locationManager;
	public double longitude;
	public double latitude;
	Boolean canGetLocation;
	public boolean isGPSEnabled;
	public boolean isNetworkEnabled;
	private LinkedList<LocationEntity> locationList; // 存放历史定位结果的链表
	public static Boolean Appstate = false;

	public Boolean AppisFor = true;

	GpsChangeListener gpsChangeListener;


	public void setGpsChangeListener(GpsChangeListener gpsChangeListener) {
		this.gpsChangeListener = gpsChangeListener;
	}

	public static LocationClient getmClient() {
		return mClient;
	}

	public static LocationService getLocationService() {
		return locationService;
	}

	public void setappisfor(boolean b) {
		AppisFor = b;
	}

	public Boolean getAppisFor() {
		return AppisFor;
	}

	/**
	 * Logs only network, offline or GPS fixes and ignores null or other types; it never changes
	 * latitude or longitude.
	 */
	BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null
					&& (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == BDLocation.TypeGpsLocation)) {

				Log.e("whichlocation", location.getLatitude() + " " + location.getLongitude());
			}
		}
	};

	/**
	 * Unregisters, stops and nulls both SDK objects, which lets a later onStarting build them
	 * again.
	 */
	public void onBreak() {
		if (mClient != null) {
			mClient.unRegisterLocationListener(listener);
			mClient.stop();
		}
		if (locationService != null) {
			locationService.unregisterListener(listener);
			locationService.stop();
		}
		locationService = null;
		mClient = null;
	}

	public void onStarting() {
		// onCreate already sets locationService, so this block runs only after onBreak has cleared
		// both objects. Otherwise only locationService.start() below runs.
		if (locationService == null && mClient == null) {
			locationService = new LocationService(getApplicationContext());
			LocationClientOption mOption = locationService.getDefaultLocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mClient = new LocationClient(this);
			mClient.setLocOption(mOption);
			mClient.registerLocationListener(listener);
			mClient.start();

			application = this;
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		locationService.start();

	}

	public static LocationApplication getInstance() {
		return application;
	}

	public LocationApplication() {
		locationList = new LinkedList<LocationEntity>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);

		// Created here so getLocationService returns a non-null value from the start; it also
		// stops onStarting from building a second client.
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);

		SDKInitializer.initialize(getApplicationContext());

		application = this;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Without location permission, for example on first launch before the splash grants it,
		// this returns silently. IntroActivity's startRunnable calls getLocation again later.
		getLocation();
		IMChatHelper.getInstance().init(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		onBreak();
	}

	public void getLocation() {
		try {
			// Returns only when fine and coarse permissions are both missing, since
			// requestLocationUpdates throws SecurityException without either. The catch below also
			// absorbs any other failure.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			// Requests GPS updates (network ones with coarse location only) at most every 1000 ms,
			// and only after a move of 1 m or more.
			locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 1000, 1, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	public void onLocationChanged(Location location) {
		// GPS and network fixes are handled the same way; fixes from any other provider are
		// ignored.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			setlatlong(location);

		} else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
			setlatlong(location);
		}

	}

	/**
	 * Stores every fix with its handling time, then applies the two conversions in order, each
	 * reading getWgLat/getWgLon from the previous result. The final pair overwrites
	 * latitude/longitude and is pushed to the listener if one is set.
	 */
	private void setlatlong(Location location) {
		Gps bd_gps;
		Bundle bundle = new Bundle();

		LocationEntity locationEntity = new LocationEntity();
		locationEntity.location = location;
		locationEntity.time = System.currentTimeMillis();
		locationList.add(locationEntity);

		System.out.println("which gps" + location.getLatitude() + " " + location.getLongitude());
		Gps gps = PositionUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
		System.out.println("which gcj" + gps.getWgLat() + " " + gps.getWgLon());

		bd_gps = PositionUtil.gcj02_To_Bd09(gps.getWgLat(), gps.getWgLon());
		System.out.println("which bd" + bd_gps.getWgLat() + " " + bd_gps.getWgLon());

		latitude = bd_gps.getWgLat();
		longitude = bd_gps.getWgLon();
		if (gpsChangeListener != null) {
			gpsChangeListener.onGpsChanged(latitude, longitude);
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Re-reads the provider state on each call and refreshes isGPSEnabled; returns false until
	 * locationManager has been set.
	 */
	public Boolean getGPSEnabled() {
		if (locationManager != null) {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			return isGPSEnabled;
		}
		return false;
	}


	/**
	 * A fix paired with System.currentTimeMillis() at the moment setlatlong handled it, not the
	 * fix's own timestamp.
	 */
	class LocationEntity {
		Location location;
		long time;
	}


	/**
	 * 是否显示好友列表点击进入的聊天窗口
	 */
	public boolean isChatActivityFromList = false;
	public boolean isChatActivityTop  = false;
	public boolean isMapActivityTop   = false;
	public String toChatUsername        = "";

}
