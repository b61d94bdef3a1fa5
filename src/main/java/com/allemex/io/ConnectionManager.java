/*
 * Fetches loading messages, themes, station lists, provisioning, ads, links, songs and RSS feeds,
 * parses each reply with a matching extractor and reports it to one ConnectionListener. Callers
 * take the shared instance from getInstance() and set the listener. They then call a request
 * method, which writes its inputs into fields, sets mCommand and calls start(), and start() runs a
 * clone on a new thread. The clone is shallow, so the RadioStation that run() updates is the
 * caller's own object. provisionRadioStation makes the provisioning call synchronously instead.
 */
package com.allemex.io;

import android.graphics.Bitmap;
import android.util.Log;

import com.allemex.data.resource.Resource;
import com.allemex.data.xml.XmlAdvertisement;
import com.allemex.data.xml.XmlAppTheme;
import com.allemex.data.xml.XmlLastSong;
import com.allemex.data.xml.XmlLoadingMessage;
import com.allemex.data.xml.XmlRssFeedsItem;
import com.allemex.data.xml.XmlStationLinks;
import com.allemex.data.xml.XmlStationMount;
import com.allemex.data.xml.XmlStationsList;
import com.allemex.data.xml.XmlThemeContentList;
import com.allemex.domain.Advertisement;
import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationServersList;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.StationLinks;
import com.allemex.domain.ThemeList;
import com.allemex.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Runs each request on a fresh thread. Each request method stores its inputs in shared fields and
 * then calls start(), which hands the thread a copy of them, so a second request does not change
 * the first one's inputs.
 */
@SuppressWarnings("unused")
public class ConnectionManager implements Runnable, Cloneable {
	
	/*
	 * Commands
	 */
	private static final int CMD_LAODING_MSG = 10;
	/**
	 * run() selects its case from these codes, and they are also passed to handleException;
	 * because the constants are private, listeners see only the raw numbers.
	 */
	private static final int CMD_STATIONS_LIST = 11;
	private static final int CMD_SERVERS_LIST = 12;
	private static final int CMD_ADVERTISEMENT = 13;
	private static final int CMD_HTTP_CONNECTION = 14;
	private static final int CMD_AD_VALIDATION = 15;
	private static final int CMD_THEMES_LIST = 17;
	private static final int CMD_STATION_LINKS = 18;
	private static final int CMD_LAST10SONGS = 19;
	private static final int CMD_RSS_FEEDS = 20;
	private static final int CMD_CURRENT_SONG = 21;
	private static final int CMD_APP_THEME = 22;
	

	private static final String LOG_TAG = "ConnectionManager";
			
	/**
	 * Created lazily by ConnectionManagerFactory. The clones that start() makes are never stored
	 * here, so getInstance() keeps returning the original.
	 */
	private static ConnectionManager manager;
	private ConnectionListener mConnectionListener;
	
	private String mLoadingMsgUrl;
	private String mStationsListUrl;
	private String mThemeListUrl;
	private String mAdUrl;
	private String mStationLinksUrl;
	private String mPlayerWebAdminConfig;
	private String mAppThemeUrl;
	/**
	 * Holds the thread of the latest request; cancel() clears this reference, but nothing
	 * interrupts the thread, so it still runs to completion.
	 */
	private Thread mMostRecent;
	/**
	 * The last requested command; run() reads the copy that start() made of it.
	 */
	public int mCommand;
	/**
	 * The clone copies only this reference, so run() on a worker thread reads and writes the same
	 * station object the caller passed in.
	 */
	private RadioStation mRadioStation;
	
	public static ConnectionManager getInstance(){
		
		return ConnectionManagerFactory.getUniqueInstance();
		
	}
	
	
	private static class ConnectionManagerFactory {
		
		/**
		 * Synchronized on the factory class, so two threads calling getInstance() at once cannot
		 * each create an instance.
		 */
		public static synchronized ConnectionManager getUniqueInstance(){
			
			if (manager == null)
				manager = new ConnectionManager();
			
			return manager;
		}
	}
	
	public void requestLoadingMessage(String url){
		
		mLoadingMsgUrl = url;
		mCommand = CMD_LAODING_MSG;
		// Each request method sets its inputs before start(), because start() copies the fields at
		// that moment; anything set afterwards does not reach the new thread.
		start();
		
	}
	
	public void requestThemeContentList(String url){
		
		mThemeListUrl = url;
		mCommand = CMD_THEMES_LIST;
		start();
		
	}
	
	public void requestStationsListContent(String url){
		
		mStationsListUrl = url;
		mCommand = CMD_STATIONS_LIST;
		start();
		
	}
	
	public void requestStationServersList(RadioStation radioStation){
		
		// The station stored here supplies run() with the call sign, ad or feed URL, and run()
		// writes the fetched results back into it.
		mRadioStation = radioStation;
		mCommand = CMD_SERVERS_LIST;
		start();
		
	}
	
	public void requestStationAdvertisement(RadioStation stationAdvertisementRequested, String adPrefix){
		
		mRadioStation = stationAdvertisementRequested;
		mAdUrl = adPrefix;
		mCommand = CMD_ADVERTISEMENT;
		start();
		
	}
	
	public void requestAdUrlValidation(RadioStation radioStation){
		
		mRadioStation = radioStation;
		mCommand = CMD_AD_VALIDATION;
		start();
		
	}
	
	public void requestRadioStationLinks(RadioStation radioStation, String prefix){
		
		requestRadioStationLinks(radioStation, prefix, null);
		
	}
	
	/**
	 * When playerWebAdminConfig is null, run() appends the station's call sign to the prefix
	 * instead. For example, prefix "a/" with call sign "XYZ" requests "a/XYZ".
	 */
	public void requestRadioStationLinks(RadioStation radioStation, String prefix, String playerWebAdminConfig){
		
		mRadioStation = radioStation;
		mStationLinksUrl = prefix;
		mPlayerWebAdminConfig = playerWebAdminConfig;
		mCommand = CMD_STATION_LINKS;
		start();
		
	}
	
	public void requestLastTenSongs(RadioStation radioStation){
		
		mRadioStation = radioStation;
		mCommand = CMD_LAST10SONGS;
		start();
		
	}
	
	public void requestRadioStationRssFeeds(RadioStation radioStation){
		
		mRadioStation = radioStation;
		mCommand = CMD_RSS_FEEDS;
		start();
		
	}
	
	public void requestCurrentSong(RadioStation radioStation){
		
		mRadioStation = radioStation;
		mCommand = CMD_CURRENT_SONG;
		start();
		
	}
	
	public void requestAppTheme(String url){
		
		mAppThemeUrl = url;
		mCommand = CMD_APP_THEME;
		start();
		
	}
	
	public void requestWebConnection(String url){
		
		mCommand = CMD_HTTP_CONNECTION;
		start();
		
	}

	
	
	/**
	 * 
	 * Http connection
	 */
	public void run() {
		
		// The clone's own mCommand is switched on, so a later request on the shared instance
		// cannot change which case this thread takes. Each case catches its own exceptions and
		// reports them through the listener.
		switch( mCommand ) {
			
			// Application loading message response
			case CMD_LAODING_MSG:{
				
				String url;
				
				try {	
					
					// build URL string
					url = mLoadingMsgUrl;
					
					Document xmlDoc = Connector.connectionRequest(url);
					XmlLoadingMessage dataExtractor = new XmlLoadingMessage();
					LoadingMessage loadingMessage = dataExtractor.getAppLoadingMessage(xmlDoc);
					
					getConnectionListener().loadingMessageReceived(loadingMessage);
					} 
				catch (Exception e) {
					
					// On failure the listener hears of the error first and the log entry follows;
					// loadingMessageReceived is not called.
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_LAODING_MSG exception: "+e);
					
				}
				
				break;
			}
			
			// Application Theme list response
			case CMD_THEMES_LIST:{				
				try {	
					Document xmlDoc = Connector.connectionRequest(mThemeListUrl);
					XmlThemeContentList dataExtractor = new XmlThemeContentList();
					ThemeList themeList = dataExtractor.getThemeListConfig(xmlDoc);
										
					getConnectionListener().themeContentListReceived(themeList);
					} 
				catch (Exception e) {
					
					getConnectionListener().handleException(e, mCommand);					
					Log.e(LOG_TAG, "CMD_THEMES_LIST exception: "+e);
					
				}
				
				break;
			}
			
			// Stations List response
			case CMD_STATIONS_LIST:{
				
				try {
					
					Document 			xmlDoc 				= null;
					RadioStationsList 	stationsList 		= null;
					XmlStationsList 	dataExtractor 		= null;
					
						xmlDoc = Connector.connectionRequest(mStationsListUrl);
						dataExtractor = new XmlStationsList();						
						stationsList = dataExtractor.getStationsListConfig(xmlDoc);
						
						getConnectionListener().radioStationsReceived(stationsList);
						
					} 
				catch (Exception e) {
										
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_STATIONS_LIST exception: "+e);
					// Unlike the other cases, the failing station-list URL is logged as well.
					Log.e(LOG_TAG, "CMD_STATIONS_LIST url: "+mStationsListUrl);
					
				}
				
				break;
			}
			
			// Station Servers List response
			case CMD_SERVERS_LIST:{
				
				try {	
					
					// build URL for station provisioning request
					XmlStationMount dataExtractor = new XmlStationMount();					
					String url;
					// The URL is PROVISIONING_URL followed by "callsign=" and the call sign, so
					// call sign "XYZ" appends "callsign=XYZ". A null station throws here and the
					// error is reported through handleException.
					String pars = "callsign=" + mRadioStation.getCallSign();
					url = Resource.PROVISIONING_URL + pars;
					
					Document xmlDoc = Connector.connectionRequest(url);
					// The status code is read from the extractor after parsing, so
					// getServersListConfig has to run before getStatusCode is checked.
					RadioStationServersList radioStationServerList = dataExtractor.getServersListConfig(xmlDoc);
					
					// A failed call is reported only when the response parses but has a non-200
					// status, or fails; success fires no callback, the servers are only set on the
					// station.
					if (dataExtractor.getStatusCode() == Resource.STATUS_OK)
						mRadioStation.setRadioStationServers(radioStationServerList);
					else
						getConnectionListener().handleException(new Exception("Unable to provision this station"), CMD_SERVERS_LIST);
				} 
				catch (Exception e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_SERVERS_LIST exception: "+e);
					
				}
				
				break;
			}
			
			// Station Advertisement response
			case CMD_ADVERTISEMENT:{
				
				try {	
					
					Advertisement 	radioStationAd 	= null;
						
					// if an advertisement has been served from a json file
					if ( mRadioStation.getAd() != null && mRadioStation.getAd().indexOf( ".json" ) > 0 ) {
						
						// An ad counts as JSON when ".json" occurs after the first character; for
						// "ads/x.json" the index is 6. An AG_LT query value derived from the
						// current time is appended before the fetch.
						radioStationAd = Connector.getJsonAdvertisement(mRadioStation.getAd() + "?AG_LT=" + StringUtil.StringToDate(String.valueOf(System.currentTimeMillis())));
						
					} else {
						
						// standard ad
						Document xmlDoc ;
						if ( mRadioStation.getAd() != null && mRadioStation.getAd().indexOf( "http://" ) >= 0 ) {
							
							String fullUrl = mRadioStation.getAd().trim();
							String adUrl = StringUtil.replaceAll(fullUrl, '|', '/');
							xmlDoc = Connector.connectionRequest(adUrl);
							
						} else
							xmlDoc = Connector.connectionRequest(mAdUrl + mRadioStation.getAd());
						
						XmlAdvertisement 	dataExtractor 	= new XmlAdvertisement();
						radioStationAd = dataExtractor.getAdvertisement(xmlDoc);
						
					}
					
					// request image ad
					if(radioStationAd != null && radioStationAd.getImageLink() != null ) {
						// The image is fetched only when an ad was parsed and names an image link,
						// so an ad without one reaches the listener with no bitmap.
						Bitmap adImage = Connector.requestServerImage(radioStationAd.getImageLink());
						radioStationAd.setImage(adImage);
					}
						
					// set advertisement information
					mRadioStation.setAdvertisement(radioStationAd);	
					// The advertisement is set even when it is null, replacing any earlier one,
					// and the callback fires in both cases.
					getConnectionListener().radioStationAdvertisementReceived(mRadioStation);
					
				}
				catch (IOException e){
					
					// Java rejects a subclass catch placed after its superclass, so IOException
					// comes first; here both branches report through handleException.
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_ADVERTISEMENT ioexception: "+e);
					break;
				}
				
				catch (Exception e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_ADVERTISEMENT exception: "+e);
					
				}
				
				break;
			}
			
			// Station links response
			case CMD_STATION_LINKS:{
				
				try {
					
					String linksPath;
					if( mPlayerWebAdminConfig == null )
						linksPath = mRadioStation.getCallSign();
					else
						linksPath = mPlayerWebAdminConfig;
					
					Document xmlDoc = Connector.connectionRequest(mStationLinksUrl + linksPath);
					StationLinks stationLinks = new XmlStationLinks()
						.getStationLinksConf(xmlDoc);
					mRadioStation.setStationLinks(stationLinks);
					getConnectionListener().radioStationLinksReceived(mRadioStation);
					
				}
				catch (IOException e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_STATION_LINKS IOException: " + e);
					
				} 
				catch (Exception e) {
					
					// Failures other than IOException still fire the normal links callback. The
					// station keeps its earlier links unless setStationLinks had already run, so
					// only network errors reach handleException.
					getConnectionListener().radioStationLinksReceived(mRadioStation);
					Log.e(LOG_TAG, "CMD_STATION_LINKS exception: "+e);
					
				}
				
				break;
			}
			
			// Last ten songs response
			case CMD_LAST10SONGS:{
				
				try {
					
					String stationCallsign = mRadioStation.getCallSign();

					// The call sign is appended directly after LAST_SONGS_URL, and the query asks
					// for 10 track events; CMD_CURRENT_SONG uses the same endpoint with
					// numberToFetch=1.
					String lastTenSongsUrl = Resource.LAST_SONGS_URL + stationCallsign + "&numberToFetch=10&eventType=track";
						
					Document xmlDoc = Connector.connectionRequest(lastTenSongsUrl);
					Vector<LastSong> lastTenSongs = new XmlLastSong()
						.getLastTenSongsConfig(xmlDoc);
					mRadioStation.setLastTenSongs(lastTenSongs);
					getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);
					
				}
				catch (IOException e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_LAST10SONGS IOException: " + e);
					
				} 
				catch (Exception e) {
					
					// As with links, failures other than IOException fire the normal callback, and
					// the station keeps its earlier song list unless setLastTenSongs had already
					// run.
					getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);
					Log.e(LOG_TAG, "CMD_LAST10SONGS exception: "+e);
					
				}
				
				break;
			}
			
			//RSS Feed
			case CMD_RSS_FEEDS:{
				
				try {
						
					String rssFeedUrl = mRadioStation.getRssFeeds();
					
					Document xmlDoc = Connector.connectionRequest(rssFeedUrl);
					XmlRssFeedsItem dataExtractor = new XmlRssFeedsItem();
					Vector<RssFeedsItem> rssFeedsList = dataExtractor.getRssFeedsConfig(xmlDoc);
					// request images
					for ( RssFeedsItem r : rssFeedsList ) {
						
						if ( r == null )
							continue;
						if ( r.getThumbnailUrl() == null )
							continue;
						
						Bitmap bmp = Connector.requestServerImage(r.getThumbnailUrl());
						if ( bmp != null )
							r.setThumbnailImage(bmp);
					}
					
					mRadioStation.setRssFeedsItems(rssFeedsList);
					getConnectionListener().radioStationRssFeedsReceived(mRadioStation);
					
				}
				catch (IOException e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_RSS_FEEDS IOException: " + e);
					
				} 
				catch (Exception e) {
					
					// Other failures clear the station's feed items to null before the callback,
					// so listeners receive null rather than an earlier list.
					mRadioStation.setRssFeedsItems(null);
					getConnectionListener().radioStationRssFeedsReceived(mRadioStation);
					Log.e(LOG_TAG, "CMD_RSS_FEEDS exception: "+e);
					
				}
				
				break;
			}
			
			
			
			// Current song response (most recent one) response
			case CMD_CURRENT_SONG:{
				
				try {
					
					String stationCallsign = mRadioStation.getCallSign();

					// Same endpoint and parser as the ten-song case, limited to a single track
					// event.
					String lastTenSongsUrl = Resource.LAST_SONGS_URL + stationCallsign + "&numberToFetch=1&eventType=track";
						
					Document xmlDoc = Connector.connectionRequest(lastTenSongsUrl);
					Vector<LastSong> lastTenSongs = new XmlLastSong()
						.getLastTenSongsConfig(xmlDoc);
					// An empty result leaves the station's current song unchanged, yet the
					// callback still fires.
					if ( lastTenSongs.size() > 0 )
						mRadioStation.setCurrentSong(lastTenSongs.get(0));
					getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
					
				}
				catch (IOException e) {
					
					// The handling is the reverse of the links and songs cases. An IOException
					// fires the normal callback with the station unchanged, while other failures
					// go to handleException.
					if ( mRadioStation != null ) {
						getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
						Log.e(LOG_TAG, "CMD_CURRENT_SONG IOException: " + e);
					}
					
				} 
				catch (Exception e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_CURRENT_SONG exception: "+e);
					
				}
				
				break;
			}
			
			
			// Application Theme response
			case CMD_APP_THEME:{
				
				AppTheme appTheme = null;
				try {
						
					Document xmlDoc = Connector.connectionRequest(mAppThemeUrl);
					
					XmlAppTheme dataExtractor = new XmlAppTheme();					
					appTheme = dataExtractor.getApplicationTheme(xmlDoc);
										
				} 
				catch (Exception e) {
					
					getConnectionListener().handleException(e, mCommand);
					Log.e(LOG_TAG, "CMD_APP_THEME exception: "+e);
					
				}
				
				// This call sits outside the try, so after a failure the listener gets
				// handleException followed by appThemeReceived(null).
				getConnectionListener().appThemeReceived(appTheme);
				
				break;
			}
			
			default:{}
			
		}
	      
	   }
	
	/**
	 * Makes the same provisioning request as CMD_SERVERS_LIST, but on the calling thread. It
	 * records the status code on the station before checking it, so callers can read that code
	 * even when it is not OK. Every error is reported with the servers-list code.
	 */
	public void provisionRadioStation(RadioStation radioStation) {
		
			try {
				
				String stationCallsign = radioStation.getCallSign();
				
				XmlStationMount dataExtractor = new XmlStationMount();					
				String url;
				String pars = "callsign=" + stationCallsign;
				url = Resource.PROVISIONING_URL + pars;
				
				
				Document xmlDoc = Connector.connectionRequest(url);
				
				RadioStationServersList radioStationServerList = dataExtractor.getServersListConfig(xmlDoc);
				
				radioStation.setProvisioningStatusCode(dataExtractor.getStatusCode());
				if (dataExtractor.getStatusCode() == Resource.STATUS_OK)
					radioStation.setRadioStationServers(radioStationServerList);
				else
					getConnectionListener().handleException(new Exception("Unable to provision this station"), CMD_SERVERS_LIST);
			} 
			catch (IOException e) {
				
				getConnectionListener().handleException(e, CMD_SERVERS_LIST);
				Log.e(LOG_TAG, "provisionRadioStation Exception: " + e );
				
			}
			catch (Exception e) {
				
				getConnectionListener().handleException(e, CMD_SERVERS_LIST);
				Log.e(LOG_TAG, "provisionRadioStation Exception: " + e );
				
			}
			
	}
		
	
	/**
	 * Start a new connection attempt by creating a new thread
	 */
	public synchronized void start() {
	   	
		// Only clears mMostRecent, so an earlier thread can still call the listener after a newer
		// request has started.
		cancel();

	        // Every thread runs its own copy of the request fields, taken now.
	        try {
	        	// The clone also copies the current listener. CloneNotSupportedException cannot
	        	// arise while the class implements Cloneable, but it is a checked exception, so it
	        	// is rethrown unchecked.
	        	mMostRecent = new Thread((Runnable) getInstance().clone());
	        } catch (CloneNotSupportedException e) {
	        	throw new IllegalStateException(e);
	        }
	        mMostRecent.start();
	   
	    }
	
	public void stop() {
		// Has the same effect as cancel(): the reference is dropped and no running thread is
		// interrupted.
		cancel();
	}

	
	/*
	 * Drop the reference to the most recent request thread
	 */
	private void cancel(){
		
		if ( mMostRecent != null ){
			
				mMostRecent = null;
								
		}
	}


	public RadioStation getRadioStation() {
		return mRadioStation;
	}


	public void setRadioStation(RadioStation mRadioStation) {
		this.mRadioStation = mRadioStation;
	}


	/**
	 * Set this before any request. Each clone keeps the listener it had when start() ran, so
	 * changing it later affects only later requests.
	 */
	public void setConnectionListener(ConnectionListener connectionListener) {
		mConnectionListener = connectionListener;
	}


	public ConnectionListener getConnectionListener() {
		return mConnectionListener;
	}
	
}
