/*
 * Mutable holder for one feed entry, filled field by field through its setters with no checks, so
 * each value reads back exactly as it was set. The strings stay null and the timestamp stays 0
 * until they are set.
 */
package com.allemex.domain;

import android.graphics.Bitmap;

/**
 * One item of a station's news feed; the timestamp is in epoch milliseconds.
 */
public class RssFeedsItem {
	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mCreator;
	private String mContent;
	/**
	 * The thumbnail's address and its image are kept apart, so setting one leaves the other as it
	 * was.
	 */
	private String mThumbnailUrl;
	private Bitmap mThumbnailImage;
	/**
	 * Holds whatever long it is given, zero and negative values included.
	 */
	private long mTimestamp;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getCreator() {
		return mCreator;
	}

	public void setCreator(String creator) {
		mCreator = creator;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	public Bitmap getThumbnailImage() {
		return mThumbnailImage;
	}

	public void setThumbnailImage(Bitmap thumbnailImage) {
		mThumbnailImage = thumbnailImage;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}
}
