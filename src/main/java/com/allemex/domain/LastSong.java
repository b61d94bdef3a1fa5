/*
 * Holds the metadata of one played song: title, artist, album, product and cover links, and a
 * timestamp. Every field is a String that stays null until set.
 */
package com.allemex.domain;

public class LastSong {

	private String mSongTitle;
	private String mArtisteName;
	private String mAlbumName;
	private String mProductUrl;
	private String mCoverUrl;
	/**
	 * Kept as the raw string it was given; it is never parsed, so any ordering by time must happen
	 * elsewhere.
	 */
	private String mTimeStamp;

	public String getSongTitle() {
		return mSongTitle;
	}

	public void setSongTitle(String songTitle) {
		mSongTitle = songTitle;
	}

	public String getArtisteName() {
		return mArtisteName;
	}

	public void setArtisteName(String artisteName) {
		mArtisteName = artisteName;
	}

	public String getAlbumName() {
		return mAlbumName;
	}

	public void setAlbumName(String albumName) {
		mAlbumName = albumName;
	}

	public String getProductUrl() {
		return mProductUrl;
	}

	public void setProductUrl(String productUrl) {
		mProductUrl = productUrl;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		mCoverUrl = coverUrl;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}
}
