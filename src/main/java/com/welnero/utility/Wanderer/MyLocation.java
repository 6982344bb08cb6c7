package com.welnero.utility.Wanderer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks the enabled providers (GPS, network) for the current position and hands the first fix to
 * a LocationResult, once. When no fix comes within 20 s, the newest last known fix is handed on
 * instead, if there is one; otherwise there is no call back.
 */
public class MyLocation {
	private static final long WAIT_FOR_FIX = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private Handler timer;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	/**
	 * Starts listening; must be called on a thread with a looper, such as the UI thread. A new
	 * call replaces the request of an earlier one.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		stop();
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Without an enabled provider there is nothing to wait for.
		if (!gps_enabled && !network_enabled) {
			return false;
		}
		if (gps_enabled) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		timer = new Handler();
		timer.postDelayed(getLastLocation, WAIT_FOR_FIX);
		return true;
	}

	private void stop() {
		if (timer != null) {
			timer.removeCallbacks(getLastLocation);
			timer = null;
		}
		if (lm != null) {
			lm.removeUpdates(locationListener);
		}
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			stop();
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * No fix came in time: the newest of the providers' last known fixes is used.
	 */
	private Runnable getLastLocation = new Runnable() {
		public void run() {
			stop();
			Location gps_loc = gps_enabled ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			Location net_loc = network_enabled ? lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
			if (gps_loc != null && (net_loc == null || gps_loc.getTime() >= net_loc.getTime())) {
				locationResult.gotLocation(gps_loc);
			} else if (net_loc != null) {
				locationResult.gotLocation(net_loc);
			}
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
