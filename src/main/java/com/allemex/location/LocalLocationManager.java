/*
 * Keeps one shared holder for an Android LocationManager and turns a location into a
 * "latitude,longitude" string. The location is either one stored through setCurrentLocation or the
 * first last-known fix among the enabled providers. setLocationManager must run before
 * isLocationEnabled, which uses the stored manager directly.
 */
package com.allemex.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Iterator;
import java.util.List;

public class LocalLocationManager {
	private static LocalLocationManager mLocalmanager;
	private LocationManager mLocationManager;
	private Location mCurrentLocation;

	public synchronized static LocalLocationManager getInstance() {

		if (null == mLocalmanager) {
			mLocalmanager = new LocalLocationManager();
		}

		return (mLocalmanager);
	}

	public void setCurrentLocation(Location location) {
		mCurrentLocation = location;
	}

	public String getCurrentLocation() {
		Location location = getCurrentPosition();

		StringBuilder builder = new StringBuilder();

		builder.append(Double.toString(location.getLatitude()));
		builder.append(",");
		builder.append(Double.toString(location.getLongitude()));

		return builder.toString();
	}

	/**
	 * A location set by setCurrentLocation wins over the providers, and the provider scan stops at
	 * the first non-null fix. Any exception, such as one from a manager not yet set, is swallowed
	 * and leaves the result null.
	 */
	private Location getCurrentPosition() {
		Location location = null;
		try {

			if (mCurrentLocation != null) {
				location = mCurrentLocation;
			} else {
				List<String> providers = getLocationManager().getProviders(true);

				Iterator<String> iterator = providers.iterator();

				while (iterator.hasNext()) {
					String provider = iterator.next();

					if ((location = getLocationManager().getLastKnownLocation(provider)) != null) {
						break;
					}
				}
			}
		} catch (Exception ignored) {
		}

		return (location);
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	public boolean isLocationEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Asks for network-provider updates to reach listener at most every 60000 ms (60 s) and only
	 * after 100 m of movement.
	 */
	public void setLocationManager(LocationManager locationManager, LocationListener listener) {
		mLocationManager = locationManager;
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L,
				100.0F, listener);
	}

}
