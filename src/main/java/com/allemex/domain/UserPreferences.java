/*
 * Static user settings backed by KeyedStore. Language and location are read once, when the class
 * loads, and cached in fields. Their setters update both the cache and the store. The default
 * station and the favorites go straight to the store, and the favorites are handled through
 * RadioStationsList.
 */
package com.allemex.domain;

import android.location.Location;

import com.allemex.data.persistent.KeyedStore;
import com.allemex.data.resource.Resource;

import java.util.List;

public class UserPreferences {

	public static final String LOCATIONLAT = "LOCATIONLAT";
	public static final String LOCATIONLONG = "LOCATIONLONG";
	public static final String VOLUMEKEY = "VOLUME";
	public static final int VOLUME_DEFAULT = 60;
	public static final String LANGUAGEKEY = "LANGUAGEKEY";
	public static final int LANGUAGE_DEFAULT = 0;
	public static final int LANGUAGE_ENGLISH = 1;
	public static final int LANGUAGE_FRENCH = 2;
	public static final int LANGUAGE_SPANISH = 3;
	public static final String DEFAULT_STATION_KEY = Resource.APP_NAME+"_DefaultStation";
	/**
	 * Set at class load to the stored value, or to LANGUAGE_DEFAULT (0) if none is stored; within
	 * this class only setLanguage refreshes it.
	 */
	private static int language = KeyedStore.instance().getInt(LANGUAGEKEY, LANGUAGE_DEFAULT);
	private static Location location = loadLocation();
	
	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int val) {
		language = val;
		KeyedStore.instance().setInt(LANGUAGEKEY, language);
	}
	
	public static Location loadLocation(){
		Location location = null;
		float lat = KeyedStore.instance().getFloat(LOCATIONLAT, 0);
		float longit = KeyedStore.instance().getFloat(LOCATIONLONG, 0);
		// A stored latitude of exactly 0 counts as no saved location, so a position on the equator
		// loads as null even though its longitude was saved.
		if (lat != 0){
			location = new Location("");
			location.setLatitude(lat);
			location.setLongitude(longit);
		}
		return location;	
	}
	public static Location getLocation() {
		return location;
	}

	public static void setLocation(Location loc) {
		location = loc;
		// Coordinates are narrowed to float before storing, so they reload with less precision;
		// loc must be non-null because its getters are called.
		KeyedStore.instance().setFloat(LOCATIONLAT, (float)loc.getLatitude());
		KeyedStore.instance().setFloat(LOCATIONLONG, (float)loc.getLongitude());
	}
	
	public static String getDefaultRadioStation(){
		return KeyedStore.instance().getString(DEFAULT_STATION_KEY);
	}
	
	public static void saveDefaultRadioStation(String stationName){
		KeyedStore.instance().setString(DEFAULT_STATION_KEY, stationName);
	}
	
	/**
	 * Add a station to the favorite stations list.
	 */
	public static void addStationToFavoriteList(RadioStation r){
		// Reads the whole stored favorites list, appends r without checking for an existing entry
		// with the same call sign, and writes the list back.
		RadioStationsList.addStationToFavoriteList(r);
	}
	
	/**
	 * Remove a station from the favorite stations list.
	 */
	public static void removeFromFavoriteList(RadioStation r){
		RadioStationsList.removeFromFavoriteList(r);
	}
	
	/**
	 * Retrieve all the favorite stations stored on the device.
	 */
	public static List<RadioStation> getFavoriteStations(){
		return RadioStationsList.getFavoriteStations();
	}
	
	/**
	 * Determine if a station is set as a favorite or not.
	 */
	public static boolean isFavoriteStation(RadioStation r){
		// Matches on call sign ignoring case, so a station whose call sign is null is never
		// reported as a favorite.
		return RadioStationsList.isFavoriteStation(r);
	}
}
