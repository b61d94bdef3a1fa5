/*
 * Turns a now-playing list document into LastSong objects through the shared Parser.
 * getLastTenSongsConfig starts a new list and table and passes itself as the sink. handleElement
 * collects pairs for the current entry, and each setMainLeafItems call builds one LastSong from
 * the collected keys, appends it and empties the table. Songs appear in the order the parser
 * closes records.
 */
package com.allemex.data.xml;

import com.allemex.domain.LastSong;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The class which loads the last played songs from a single XML-Document
 * 
 * 
 */
public class XmlLastSong implements XmlContent {

	public static final String XML_ROOT = "nowplaying-info-list";
	public static String[] ROOT_ELEMENTS = { "nowplaying-info" };
	/**
	 * Index 1 is the attribute read from each entry. Index 3 is the element whose name attribute
	 * gives each song key.
	 */
	public static String[] NOWPLAYING_ELEMENTS = { "mountName", "timestamp",
			"type", "property" };
	public static String[] LASTSONG_ELEMENTS = { "cue_title",
			"track_artist_name", "track_album_name", "track_product_url",
			"track_cover_url" };

	private Vector<LastSong> mLastTenSongs;

	private Hashtable<String, String> mLastSongElements;

	private String mSongTitle;
	private String mArtisteName;
	private String mAlbumName;
	private String mProductUrl;
	private String mCoverUrl;
	private String mTimeStamp;

	public Vector<LastSong> getLastTenSongsConfig(Document xmlDoc) {
		// A new list per call, so a list returned earlier is not changed by later parses. A
		// ParserConfigurationException is ignored, and the songs added so far are returned.
		mLastTenSongs = new Vector<LastSong>();
		mLastSongElements = new Hashtable<String, String>();
		Parser parser = Parser.getParser();
		try {
			parser.parseXMLContent(this, xmlDoc);
		} catch (ParserConfigurationException e) {
		}
		return mLastTenSongs;
	}

	// Collect the settings for the object we want
	private void setLastSongConfiguration(String attrKey, String attrValue) {
		mLastSongElements.put(attrKey, attrValue);
	}

	// Set values for the UI
	private void setLastSongElements() {
		mSongTitle = mLastSongElements.get(LASTSONG_ELEMENTS[0]);
		mArtisteName = mLastSongElements.get(LASTSONG_ELEMENTS[1]);
		mAlbumName = mLastSongElements.get(LASTSONG_ELEMENTS[2]);
		mProductUrl = mLastSongElements.get(LASTSONG_ELEMENTS[3]);
		mCoverUrl = mLastSongElements.get(LASTSONG_ELEMENTS[4]);
		mTimeStamp = mLastSongElements.get(NOWPLAYING_ELEMENTS[1]);
		addLastSong();
		// Keys missing from one entry leave null fields instead of values from the previous song.
		mLastSongElements.clear(); // Make space for new song
	}

	private void addLastSong() {
		LastSong lastSong = new LastSong();
		lastSong.setSongTitle(mSongTitle);
		lastSong.setArtisteName(mArtisteName);
		lastSong.setAlbumName(mAlbumName);
		lastSong.setProductUrl(mProductUrl);
		lastSong.setCoverUrl(mCoverUrl);
		lastSong.setTimeStamp(mTimeStamp);
		mLastTenSongs.addElement(lastSong);
	}

	@Override
	public void setMainLeafItems() {
		setLastSongElements();
	}

	@Override
	public String getRoot() {
		return XML_ROOT;
	}

	@Override
	public String getFirstNode() {
		return null; // First node is not used in this xml-file
	}

	@Override
	public String getMainLeaf() {
		return null; // Main leaf is not used in this xml-file
	}

	@Override
	public void handleElement(String attrKey, String attrValue) {
		setLastSongConfiguration(attrKey, attrValue);
	}
}
