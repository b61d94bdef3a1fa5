package com.allemex.domain;

import android.location.Location;

import com.allemex.data.persistent.KeyedStore;
import com.allemex.data.resource.Resource;
import com.allemex.io.Connector;
import com.allemex.location.LocalLocationManager;
import com.allemex.util.Logger;
import com.allemex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds RadioStation entries in memory and persists them, plus a separate favorites list, in the
 * KeyedStore as one "@"-separated string per station.
 */
public class RadioStationsList extends ArrayList<RadioStation>{

	private static final long serialVersionUID = 9213817987982447421L;
	private static final String LIST_VERSION_KEY = Resource.APP_NAME+"StationsListVersionKey";
	private static final String STAIONS_LIST_KEY = Resource.APP_NAME+"RadioStationsList";
	public static final String FAVORITE_STATIONS_KEY = Resource.APP_NAME+"_FavoriteStations";
	
	public RadioStationsList(){
	}
	
	/**
	 * Return a station that matches station name.
	 */	
	public RadioStation getRadioStationByName(String name){
		// Matching ignores case and skips null entries and entries with no name; returns null when
		// nothing matches or name is null.
		RadioStation radioStation, ret = null;
		for (Iterator<RadioStation> iterator = this.iterator(); iterator.hasNext(); ) {
			radioStation = iterator.next();
			if (radioStation != null && radioStation.getName() != null && radioStation.getName().equalsIgnoreCase(name)){
				ret = radioStation;
				break;
			}
		}		
		return ret;
	}
	
	/**
	 * A comparator class used to compare 2 Radio Station objects based on the station name.
	 */
	public Comparator<RadioStation> getNameComparator(){
        Comparator<RadioStation> nameComparator = new Comparator<RadioStation>() {        	
        	 // Any station with a null name makes this throw a NullPointerException during
        	 // sorting.
        	 public int compare(RadioStation r1, RadioStation r2) {
                 return r1.getName().compareTo(r2.getName());
             }
		};
		return nameComparator;
	}
	
	/**
	 * A comparator class used to compare 2 Radio Station objects based on the city name.
	 */
	public Comparator<RadioStation> getCityComparator(){
        Comparator<RadioStation> cityComparator = new Comparator<RadioStation>() {        	
        	 public int compare(RadioStation r1, RadioStation r2) {
                 // Any station with a null city makes this throw a NullPointerException during
                 // sorting.
                 return r1.getCity().compareTo(r2.getCity());
             }
		};
		return cityComparator;
	}
	
	/**
	 * A comparator class used to sort the radio stations list based on the genre. 
	 */
	public Comparator<RadioStation> getGenreComparator(){
        Comparator<RadioStation> genreComparator = new Comparator<RadioStation>() {        	
        	 public int compare(RadioStation r1, RadioStation r2) {
        		 //missing genres and ones containing "null" sort as empty strings
        		 String g1 = r1.getGenre();
        		 String g2 = r2.getGenre();
        		 // Any genre containing "null" as a substring, e.g. "nullable", counts as missing,
        		 // so missing genres sort before all others.
        		 if (g1 == null || g1.indexOf("null") >= 0){
        			 g1 = "";
        		 }
        		 if (g2 == null || g2.indexOf("null") >= 0){
        			 g2 = "";
        		 }
        		   
                 return g1.compareTo(g2);
             }
		};
		return genreComparator;
	}
	
	/**
	 * A comparator class used to sort the radio stations list based on geographical location.
	 */
	public Comparator<RadioStation> getLocationComparator(String location){
		// The location must be "lat,long", for example "45.5,-73.6"; a string without a comma
		// throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		String[] coord = location.split(",");
		final double latitude = Double.valueOf(coord[0]);
		final double longitude = Double.valueOf(coord[1]);		
        Comparator<RadioStation> locationComparator = new Comparator<RadioStation>() {        	
        	 public int compare(RadioStation r1, RadioStation r2) {
        		 // Every station needs coordinates in the same "lat,long" form; a null value
        		 // throws here and stops the sort.
        		 String[] r1Coord = r1.getCoordinates().split(",");
        		 String[] r2Coord = r2.getCoordinates().split(",");
        		 // distanceBetween writes the distance in meters into results[0], and bearings
        		 // into results[1] and results[2] when the array is long enough.
        		 float[] results = new float[3];
        		 Location.distanceBetween(latitude, longitude, Double.valueOf(r1Coord[0]), Double.valueOf(r1Coord[1]), results);
        		 float d1 = results[0];
        		 results = new float[3];
        		 Location.distanceBetween(latitude, longitude, Double.valueOf(r2Coord[0]), Double.valueOf(r2Coord[1]), results);
        		 float d2 = results[0];
                 return Float.compare(d1, d2);
             }
		};
		return locationComparator;
	}
	
	/**
	 * Sort the list by radio station name.
	 */
	public RadioStationsList sortListByStationName(){
		 Collections.sort((ArrayList<RadioStation>)this, (Comparator<RadioStation>)getNameComparator());
		 return this;
	}
	
	/**
	 * Sort the list by city name.
	 */
	public RadioStationsList sortListByCityName(){
		 Collections.sort((ArrayList<RadioStation>)this, (Comparator<RadioStation>)getCityComparator());
		 return this;
	}
	
	/**
	 * Sort the list by genre.
	 */
	public RadioStationsList sortListByGenre(){
		 Collections.sort((ArrayList<RadioStation>)this, (Comparator<RadioStation>)getGenreComparator());
		 return this;
	}
	
	/**
	 * Sort the list by location.
	 */
	public RadioStationsList sortListByLocation(){
		String location = LocalLocationManager.getInstance().getCurrentLocation();
		// With no current location the list is left in its existing order.
		if (location != null){
			Collections.sort((ArrayList<RadioStation>)this, (Comparator<RadioStation>)getLocationComparator(location));
		}
		return this;
	}
	
	/**
	 * Compare the key on the server side with the one on the client side to determine if there is
	 * a new version of the station list available.
	 */
	public static boolean isNewStationsListVersionAvailable(){
		String oldVersion = KeyedStore.instance().getString(LIST_VERSION_KEY);	
		// A missing stored version is treated as an empty string, so any server version that
		// converts higher makes the list count as new.
		if (oldVersion == null){
			oldVersion = "";
		}
		String newVersion = Connector.STATIONSLIST_VERSION;
		if (newVersion == null){
			newVersion = "";
		}
		
		int p1 = StringUtil.versionStringToInteger(oldVersion);
		int p2 = StringUtil.versionStringToInteger(newVersion);				
		// Returns true only when the server version is strictly greater; equal versions mean no
		// update.
		return (p2 > p1 ? true : false);
	}
	
	/**
	 * Retrieve the stored stations list from the key store.
	 */
	public static RadioStationsList getStoredStationsList(){
		// Returns null when nothing has been stored yet, and saveRadioStationsList reads that as
		// an empty store.
		Vector<String> store = StringUtil.stringToVector(KeyedStore.instance().getString(STAIONS_LIST_KEY));
		return toRadioStationsList(store);
	}
	/**
	 * Convert String vector to android Radio Stations list object. 
	 */
	private static RadioStationsList toRadioStationsList(Vector<String> v){
		RadioStationsList ret = null;
		if (v == null){
			return ret;
		}
		ret = new RadioStationsList();
		for (int i = 0; i < v.size(); i ++){
			// Blank strings become null elements, so the returned list can contain nulls.
			ret.add(persistentToRadioStation(v.elementAt(i)));
		}
		return ret;
	}
	/**
	 * Convert RadioStationsList object to a string vector object. 
	 */
	private static Vector<String> toVector(RadioStationsList radioStationList){
		Vector<String> ret = null;
		if (radioStationList == null){
			return ret;
		}
		ret = new Vector<String> ();
		for (RadioStation radioStation : radioStationList) {
			ret.addElement(toPersistentRadioStation(radioStation));
		}		
		
		return ret;
	}
	/**
	 * Save the radio stations object to the key store.
	 */
	public static void saveRadioStationsList(RadioStationsList radioStationsList){
		//Save only if the store is empty or there is a new version on the server
		if (getStoredStationsList() == null || isNewStationsListVersionAvailable()){
			try {
				Vector<String> store = toVector(radioStationsList);
				KeyedStore.instance().setValue(STAIONS_LIST_KEY, store);
				KeyedStore.instance().setValue(LIST_VERSION_KEY, Connector.STATIONSLIST_VERSION);
			} catch (Exception e) {
				Logger.log("saveRadioStationsList: Exception when saving stations list :" + e.toString());
			}			
		}
	}
	/**
	 * Convert a radio station object to a string.
	 */
	private static String toPersistentRadioStation(RadioStation radioStation){
		StringBuffer sb = new StringBuffer();
		// Values are not escaped, so a "#" or "@" inside any field breaks the record when it is
		// read back. A null field is written as the text "null".
		sb.append("ad#" + radioStation.getAd() + "@");
		sb.append("callSign#" + radioStation.getCallSign() + "@");
		sb.append("city#" + radioStation.getCity() + "@");
		sb.append("name#" + radioStation.getName() + "@");
		sb.append("coordinates#" + radioStation.getCoordinates() + "@");
		sb.append("description#" + radioStation.getDescription() + "@");
		sb.append("webSiteUrl#" + radioStation.getWebSiteUrl() + "@");
		sb.append("support#" + radioStation.getSupport() + "@");
		sb.append("logoName#" + radioStation.getLogoName() + "@");
		sb.append("uiTheme#" + radioStation.getUiTheme() + "@");
		sb.append("genre#" + radioStation.getGenre() + "@");
		sb.append("rssFeeds#" + radioStation.getRssFeeds() + "@");
		
		return sb.toString();
	}
	/**
	 * Convert a string to radio station object..
	 */
	private static RadioStation persistentToRadioStation(String persistent){
		String value, key;
		RadioStation ret = null;
		
		if (persistent != null && persistent.length() > 0){
			ret = new RadioStation();
			// String.split drops trailing empty strings, so the final "@" adds no extra element.
			String[] elements= persistent.split("@");
			for (int i = 0; i < elements.length; i ++){
				// Only the text between the first and second "#" is kept, so a value with "#" in
				// it is cut short.
				String[] tokens = elements[i].split("#");
				key = tokens[0];
				value = tokens.length > 1 ? tokens[1] : null;
				if (value != null){
					// Empty values and the text "null" in any case both read back as null, to
					// match how toPersistentRadioStation writes null fields.
					value = (value.length() > 0 && !value.equalsIgnoreCase("null")) ? value : null;
				}
				// Keys match without regard to case; unknown keys are ignored, so older or newer
				// records still load.
				if (key.equalsIgnoreCase("ad")){
					ret.setAd(value);
				}
				else if (key.equalsIgnoreCase("callSign")){
					ret.setCallSign(value);
				}
				else if (key.equalsIgnoreCase("city")){
					ret.setCity(value);
				}
				else if (key.equalsIgnoreCase("name")){
					ret.setName(value);
				}
				else if (key.equalsIgnoreCase("coordinates")){
					ret.setCoordinates(value);
				}
				else if (key.equalsIgnoreCase("description")){
					ret.setDescription(value);
				}
				else if (key.equalsIgnoreCase("webSiteUrl")){
					ret.setWebSiteUrl(value);
				}
				else if (key.equalsIgnoreCase("support")){
					ret.setSupport(value);
				}
				else if (key.equalsIgnoreCase("logoName")){
					ret.setLogoName(value);
				}
				else if (key.equalsIgnoreCase("uiTheme")){
					ret.setUiTheme(value);
				}
				else if (key.equalsIgnoreCase("genre")){
					ret.setGenre(value);
				}
				else if (key.equalsIgnoreCase("rssFeeds")){
					ret.setRssFeeds(value);
				}				
			}
		}
		return ret;
	}
	
	/**
	 * Retrieve all the favorite stations stored on the device.
	 */
	protected static List<RadioStation> getFavoriteStations(){
		// Never returns null; an empty store gives an empty list, and blank entries are skipped.
		List<RadioStation> favoriteStations = new ArrayList<RadioStation>();
		Vector<String> v = StringUtil.stringToVector(KeyedStore.instance().getString(FAVORITE_STATIONS_KEY));
		if (v != null){
			for (int i = 0; i < v.size(); i ++){
				RadioStation radioStation = persistentToRadioStation(v.elementAt(i));
				if (radioStation != null){
					favoriteStations.add(radioStation);
				}
			}
		}
		return favoriteStations;
	}
	
	protected static void addStationToFavoriteList(RadioStation radioStation){
		List<RadioStation> favoriteStations = getFavoriteStations();
		// Duplicates are not checked, so adding a station already in favorites stores it a second
		// time.
		favoriteStations.add(radioStation);
		saveFavoriteStations(favoriteStations);
	}

	protected static void removeFromFavoriteList(RadioStation r){
		String callSign = r.getCallSign();
		List<RadioStation> favoriteStations = getFavoriteStations();
		for (int i = 0; i < favoriteStations.size(); i ++){
			RadioStation radioStation = favoriteStations.get(i);
			// Only the first entry with a matching call sign, ignoring case, is removed; a stored
			// favorite with no call sign matches none.
			if (radioStation != null && radioStation.getCallSign() != null && radioStation.getCallSign().equalsIgnoreCase(callSign)){
				favoriteStations.remove(i);
				break;
			}
		}
		saveFavoriteStations(favoriteStations);
	}	
	
	private static void saveFavoriteStations(List<RadioStation> v){
		Vector<String> ret = new Vector<String> ();
		for (RadioStation radioStation : v) {
			if (radioStation != null){
				ret.addElement(toPersistentRadioStation(radioStation));
			}
		}	
		// The whole favorites list is rewritten on each change; null entries are dropped.
		KeyedStore.instance().setValue(FAVORITE_STATIONS_KEY, ret);
	}
	
	protected static boolean isFavoriteStation(RadioStation radioStation){
		boolean ret = false;
		String callSign = radioStation.getCallSign();
		List<RadioStation> favoriteStations = getFavoriteStations();
		if (favoriteStations != null){			
			for (Iterator<RadioStation> iterator = favoriteStations.iterator(); iterator.hasNext(); ) {
				RadioStation r = iterator.next();
				if (r != null){
					// Matching is by call sign, ignoring case, not by object identity.
					if (r.getCallSign() != null && r.getCallSign().equalsIgnoreCase(callSign)){
						ret = true;
						break;
					}
				}
			}		
		}
		return ret;
	}

}
