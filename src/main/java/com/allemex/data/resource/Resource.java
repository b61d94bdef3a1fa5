/*
 * Collects constants and global settings shared across the client: request command identifiers,
 * sort modes, response status codes and service base URLs. The screen sizes and user agent are
 * plain mutable statics, so they keep Java defaults until other code assigns them.
 */
package com.allemex.data.resource;

/**
 * Class for all resources used by the client
 */
public final class Resource {
	/**
	 * Zero until assigned; nothing here sets it.
	 */
	public static int HEIGHT;
	public static int WIDTH;

	/**
	 * Command identifiers run consecutively from 10 to 22, so a new command needs a value outside
	 * that range to stay distinct.
	 */
	public static final int CMD_LAODING_MSG = 10;
	public static final int CMD_STATIONS_LIST = 11;
	public static final int CMD_SERVERS_LIST = 12;
	public static final int CMD_ADVERTISEMENT = 13;
	public static final int CMD_WEBCONNECTION = 14;
	public static final int CMD_CHECK_AD_URL = 15;
	public static final int CMD_STATION_NEW_LOGO = 16;
	public static final int CMD_THEMES_LIST = 17;
	public static final int CMD_STATION_LINKS = 18;
	public static final int CMD_LAST10SONGS = 19;
	public static final int CMD_RSS_FEEDS = 20;
	public static final int CMD_CURRENT_SONG = 21;
	public static final int CMD_APP_THEME = 22;

	/**
	 * Sort modes occupy 100 to 104, clear of the command range.
	 */
	public static final int NO_SORT = 100;
	public static final int NAME_SORT = 101;
	public static final int CITY_SORT = 102;
	public static final int GENRE_SORT = 103;
	public static final int LOCATION_SORT = 104;

	/**
	 * 200, 404 and 503 match the standard HTTP status codes.
	 */
	public static final int STATUS_OK = 200;
	public static final int STATUS_NOT_FOUND = 404;
	public static final int STATUS_UNVAILABLE = 503;
	public static final int STATUS_GEOBLOCKED = 453;// Forbidden in the ‘Country, region, city’

	public static final String PROVISIONING_URL = "http://provisioning.radiohost.example/player/livestream?version=1.2&";// &key1=value1&key2=value2&...
	public static final String PLAYER_SERVICES_URL = "http://playerservices.radiohost.example/pls/";
	public static final String ADGEAR_AD_CLICK_URL = "http://dstw.adgear.com";
	public static final String ADGEAR_MEDIA_URL = "http://astw.adgear.com";
	/**
	 * Ends with the query parameter name, so the mount name is concatenated directly after it.
	 */
	public static final String LAST_SONGS_URL = "http://publicapi.radiohost.example/public/nowplaying?mountName=";

	/**
	 * The user agent to send with requests to the servers
	 */
	public static String USER_AGENT;

	/**
	 * The application name
	 */
	public static String APP_NAME = "";

	/**
	 * Timeout for connection retries
	 */
	public static int MAX_CONN_RETRY_TIMEOUT = 60000;

}
