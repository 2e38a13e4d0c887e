/*
 * Wraps the platform LocationManager as a LocationListener that tracks latitude, longitude and
 * speed. getLocation prefers the GPS provider, falls back to the network provider, and is called
 * from the constructor so a provider is chosen on creation. startGPS registers this object for
 * updates every second, and the listener callbacks write the fields the getters return. Losing the
 * provider or its service resets those values to zero.
 */
package com.dalratix.ydis.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 *  GPSサービス
 */
public class GpsTrack extends Service implements LocationListener {
	private final Context mContext;
	private static final String TAG = "GPS";

	// 現在の位置、緯度、経度、速度を取得するインスタンス変数
	private Location location;
	private double latitude;
	private double longitude;
	private float speed;
	public boolean isGpsEnabled; // GPSステータス

	private LocationManager locManager;
	private String provider;

	// GPSスキャン間隔(ミリ秒)
	private long scanTimeInterval = 1000; // スキャン間隔数
	/**
	 * Zero means updates are paced only by the 1000 ms interval, not by distance moved.
	 */
	private float scanDistanceInterval = 0; // 移動間隔(m)

	// コンストラクタ
	public GpsTrack(Context context) {
		this.mContext = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			// LocationManagerのインスタンス
			locManager = (LocationManager) mContext
					.getSystemService(LOCATION_SERVICE);

			provider = null;
			if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else if (locManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
			Log.d(TAG, String.valueOf(provider));
			// True when either provider is enabled, not only GPS.
			isGpsEnabled = (provider != null);
			if (isGpsEnabled) {
				// The last known fix is fetched only while location is null. Later calls return
				// that same object, since onLocationChanged writes only latitude, longitude and
				// speed.
				if (location == null) {
					if (locManager != null) {
						location = locManager.getLastKnownLocation(provider);
					}
				}
			} else {
				Log.d(TAG, "GPS is Disabled");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * GPS 開始 現在の位置情報が更新されるようにする。
	 */
	public void startGPS() {
		// Removing any earlier registration first keeps repeated startGPS calls from stacking
		// listeners.
		stopGPS();
		getLocation();
		if (locManager != null) {
			try {
				// GPSの利用開始
				locManager.requestLocationUpdates(provider, scanTimeInterval,
						scanDistanceInterval, this);
				Log.d(TAG, "GPS start : success");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "GPS start : failure");
		}
	}

	/**
	 * GPS 終了 現在の位置情報の更新をやめる。
	 */
	public void stopGPS() {
		if (locManager != null) {
			locManager.removeUpdates(GpsTrack.this);
			Log.d(TAG, "GPS stop : success");
		} else {
			Log.d(TAG, "GPS stop : failure");
		}
	}

	/**
	 * 緯度
	 *
	 * @return double
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 経度
	 *
	 * @return double
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 速度
	 *
	 * @return float
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * 現在の位置情報を更新して取得する。
	 *
	 * @param context
	 */
	public void updateLocation(Context context) {
		Log.d(TAG, "updateLocation");
		if (isGpsEnabled) {
			// The single fix is delivered on the calling thread's Looper, so that thread needs
			// one.
			locManager.requestSingleUpdate(provider, this, Looper.myLooper());
		}
	}

	// LocationListenerをオーバーライド
	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		boolean hasSpeed = location.hasSpeed();
		if (hasSpeed) {
			speed = location.getSpeed();
		} else {
			// Speed falls back to 0 when the fix carries none.
			speed = 0;
		}
		Log.d(TAG, "location update");
		Log.d(TAG, String.valueOf(speed));
		Log.d(TAG, String.valueOf(latitude));
		Log.d(TAG, String.valueOf(longitude));
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "Provider Disabled");
		stopGPS();
		// stopGPS has unregistered the listener, so updates stay off until startGPS is called
		// again; onProviderEnabled only re-picks the provider.
		this.isGpsEnabled = false;
		this.latitude = 0;
		this.longitude = 0;
		this.speed = 0;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "Provider Enabled");
		getLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "Status Changed");
		// Only OUT_OF_SERVICE zeroes the values. Listening continues, so the next fix refills
		// them.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			this.latitude = 0;
			this.longitude = 0;
			this.speed = 0;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
