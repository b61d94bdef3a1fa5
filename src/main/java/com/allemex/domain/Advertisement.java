/*
 * Holds one advertisement's data: two link strings, an image link, an optional decoded Bitmap and
 * HTML text. All of it is read and written through plain accessors with no checks.
 */
package com.allemex.domain;

import android.graphics.Bitmap;

public class Advertisement {
	private String mAdLink;
	private String mAdUrl;
	private String mImageLink;
	/**
	 * Stays null until setImage is called; nothing here loads it from the image link.
	 */
	private Bitmap mImage;
	private String mHtmlData;

	public String getAdLink() {
		return mAdLink;
	}

	public void setAdLink(String adLink) {
		mAdLink = adLink;
	}

	public String getAdUrl() {
		return mAdUrl;
	}

	public void setAdUrl(String adUrl) {
		mAdUrl = adUrl;
	}

	public String getImageLink() {
		return mImageLink;
	}

	public void setImageLink(String imageLink) {
		mImageLink = imageLink;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setHtmlData(String htmlData) {
		mHtmlData = htmlData;
	}

	public String getHtmlData() {
		return mHtmlData;
	}

}
