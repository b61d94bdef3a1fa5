/*
 * Mutable model of one radio station. Besides plain accessors, it builds stream URLs from its
 * server list, reads the stream bit rate from the first server, and looks up a localized status
 * text. The URL list is cached after the first non-empty build.
 */
package com.allemex.domain;

import com.allemex.data.xml.XmlStationMount;
import com.allemex.media.RadioPlayer;
import com.allemex.util.ResourceBundleSupport;

import java.util.Hashtable;
import java.util.Vector;

public class RadioStation {
	/**
	 * Fixed at 12 and returned by getNumberOfParams; it is shared by all instances.
	 */
	private static int sParamCount = 12;

	private int mProvisioningStatusCode;
	private String mName;
	private String mCallSign;
	private String mCity;
	private String mWebSiteUrl;
	private String mSupport;
	private String mDescription;
	private String mAd;
	private RadioStationServersList mRadioStationServers;
	private String mCoordinates;
	private Advertisement mAdvertisement;
	private Hashtable<String, String> mLocalizationStrings;
	private String mRadioStationStatus;
	private String mLogoName;
	private String mUiTheme;
	private String mGenre = "";
	private String mRssFeeds;
	private StationLinks mStationLinks;
	private ThemeContent mThemeContent;
	private LastSong mCurrentSong;
	private Vector<LastSong> mLastTenSongs;
	private Vector<RssFeedsItem> mRssFeedsItems;
	/**
	 * Starts at 0 and is only ever increased by incrementTryCount.
	 */
	private int mTryCount;
	private Vector<String> mServersUrls;
	private int mBitRate;

	public String getAd() {
		return mAd;
	}

	public void setAd(String ad) {
		this.mAd = ad;
	}

	public String getCallSign() {
		return mCallSign;
	}

	public void setCallSign(String callSign) {
		mCallSign = callSign;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCoordinates() {
		return mCoordinates;
	}

	public void setCoordinates(String coordinates) {
		mCoordinates = coordinates;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setRadioStationServers(RadioStationServersList radioStationServers) {
		mRadioStationServers = radioStationServers;
	}

	public RadioStationServersList getRadioStationServers() {
		return mRadioStationServers;
	}

	public void setAdvertisement(Advertisement advertisement) {
		mAdvertisement = advertisement;
	}

	public Advertisement getAdvertisement() {
		return mAdvertisement;
	}

	/**
	 * If no table was set, the defaults from XmlStationMount are loaded once. After that, each
	 * call passes the table through ResourceBundleSupport and stores whatever comes back as the
	 * new table.
	 */
	public Hashtable<String, String> getLocalizationStrings() {
		if (null == mLocalizationStrings) {
			mLocalizationStrings = XmlStationMount.getDefaultLocalizationStrings();
		}
		
		mLocalizationStrings = ResourceBundleSupport.getRadioStationLocalizationString(mLocalizationStrings); 
		
		return mLocalizationStrings;
	}

	public void setLocalizationStrings(Hashtable<String, String> localizationStrings) {
		mLocalizationStrings = localizationStrings;
	}

	public void setProvisioningStatusCode(int provisioningStatusCode) {
		mProvisioningStatusCode = provisioningStatusCode;
	}

	public int getProvisioningStatusCode() {
		return mProvisioningStatusCode;
	}

	/**
	 * Asks the global RadioPlayer whether anything is playing. It does not check whether that
	 * stream belongs to this station.
	 */
	public boolean isPlaying() {
		return RadioPlayer.getPlayer().isRadioPlaying();
	}

	public static int getNumberOfParams() {
		return sParamCount;
	}

	public void setWebSiteUrl(String webSiteUrl) {
		mWebSiteUrl = webSiteUrl;
	}

	public String getWebSiteUrl() {
		return mWebSiteUrl;
	}

	public void setSupport(String support) {
		mSupport = support;
	}

	public String getSupport() {
		return mSupport;
	}

	public void setLogoName(String logoName) {
		mLogoName = logoName;
	}

	public String getLogoName() {
		return mLogoName;
	}

	public String getUiTheme() {
		return mUiTheme;
	}

	public void setUiTheme(String uiTheme) {
		mUiTheme = uiTheme;
	}

	public String getGenre() {
		return mGenre;
	}

	public void setGenre(String genre) {
		mGenre = genre;
	}

	public void setRssFeeds(String rssFeeds) {
		mRssFeeds = rssFeeds;
	}

	public String getRssFeeds() {
		return mRssFeeds;
	}

	public void setRadioStationStatus(String status) {
		mRadioStationStatus = status;
	}

	public String getRadioStationStatus() {
		return mRadioStationStatus;
	}

	/**
	 * Returns null when no status is set. Otherwise the status string is used as a key into the
	 * localization table, which yields null if that key is absent.
	 */
	public String getStatusString() {
		return getRadioStationStatus() == null ? null : getLocalizationStrings().get(getRadioStationStatus());
	}

	public void setStationLinks(StationLinks stationLinks) {
		this.mStationLinks = stationLinks;
	}

	public StationLinks getStationLinks() {
		return mStationLinks;
	}

	public void setThemeContent(ThemeContent themeContent) {
		mThemeContent = themeContent;
	}

	public ThemeContent getThemeContent() {
		return mThemeContent;
	}

	public void setCurrentSong(LastSong currentSong) {
		mCurrentSong = currentSong;
	}

	public LastSong getCurrentSong() {
		return mCurrentSong;
	}

	public void setLastTenSongs(Vector<LastSong> lastTenSongs) {
		mLastTenSongs = lastTenSongs;
	}

	public Vector<LastSong> getLastTenSongs() {
		return mLastTenSongs;
	}

	public void setRssFeedsItems(Vector<RssFeedsItem> rssFeedsItems) {
		mRssFeedsItems = rssFeedsItems;
	}

	public Vector<RssFeedsItem> getRssFeedsItems() {
		return mRssFeedsItems;
	}

	/**
	 * Counts attempts for this station and is never reset here.
	 */
	public void incrementTryCount() {
		mTryCount++;
	}

	public int getTryCount() {
		return mTryCount;
	}

	/**
	 * Builds one URL for each port of each server, in list order: http, the server address, a
	 * colon, the port, a slash, then the call sign followed by "CMP3". For call sign "ABC" the
	 * path is "/ABCCMP3". A non-empty result is cached and returned as the same Vector from then
	 * on, so changing the servers later does not rebuild it. An empty result is not cached.
	 */
	public Vector<String> getServersUrls() {
		
		if (mServersUrls != null && mServersUrls.size() > 0) {
			return mServersUrls;
		}

		Vector<String> urls = new Vector<String>();

		String callSign = getCallSign();

		// Each server's port Vector must be non-null here, or the inner loop throws
		// NullPointerException.
		if (getRadioStationServers() != null) {
			for (RadioStationServer radioStationServer : getRadioStationServers()) {
				for (String serverPort : radioStationServer.getServerPorts()) {

					String url = "http://" + radioStationServer.getServerIpAddress() + ":" + serverPort + "/"
							+ callSign + "CMP3";

					urls.addElement(url);
				}

			}
		} else {
			// With no server list, a fresh empty Vector is returned and mServersUrls is left
			// untouched.
			return urls;
		}

		mServersUrls = urls;

		return mServersUrls;
	}

	/**
	 * Without a server list, 32000 is returned and mBitRate is left as it was. Otherwise only the
	 * first server's bit rate string is parsed: "64000" gives 64000.
	 */
	public int getBitRate() {

		if (getRadioStationServers() == null) {
			return 32000;
		} else {

			String streamBitRate = null;

			// only the first server's bit rate is used
			for (RadioStationServer radioStationServer : getRadioStationServers()) {
				streamBitRate = radioStationServer.getStreamBitRate();
				break;
			}

			// A null value (from an empty list) or a non-numeric one such as "64k" throws
			// NumberFormatException. That exception is caught, so mBitRate keeps its previous
			// value, which is 0 if it was never set.
			try {
				mBitRate = Integer.parseInt(streamBitRate);
			} catch (Exception e) {
			}
		}

		return mBitRate;
	}
}
