/*
 * Turns a parsed plist document into a ThemeList of ThemeContent objects. getThemeListConfig hands
 * this object to the shared Parser, and key/value pairs that arrive through handleElement collect
 * in mThemeElements. Each call to setMainLeafItems copies the collected values into fields, builds
 * one ThemeContent from them, appends it to mThemeList and then empties the table so the next
 * theme starts fresh. mThemeList is created once per instance, so calling getThemeListConfig twice
 * on the same object appends to the same list.
 */
package com.allemex.data.xml;

import com.allemex.domain.ThemeContent;
import com.allemex.domain.ThemeList;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public final class XmlThemeContentList implements XmlContent {

	/**
	 * Returned by getRoot as the name of the document's root element.
	 */
	public static final String XML_ROOT = "plist";

	// main structure element names
	public static String[] ROOT_ELEMENTS = { "dict", "key", "array" };

	/**
	 * Indexes 0 to 2 are structure names and indexes 3 to 17 are the theme keys. setThemeElements
	 * reads these keys by position, so inserting or reordering an entry shifts every lookup after
	 * it.
	 */
	public static String[] THEME_ELEMENTS = { "dict", "key", "string",
	// themeName, mainBackground, playBackground, headerBackground,
			"themeName", "mainBackground", "playBackground", "headerBackground",
			// listBackground, listHeaderBackground, listItemBackground,
			"listBackground", "listHeaderBackground", "listItemBackground",
			// playButton, stopButton, volumeThumb, volumeTrack,
			"playButton", "stopButton", "volumeThumb", "volumeTrack",
			// headerTitleColor, nowPlayingTextColor, tabSelectedColor,
			// tabUnSelectedColor
			"headerTitleColor", "nowPlayingTextColor", "tabSelectedColor",
			"tabUnSelectedColor", };

	private String mThemeName;

	private String mMainBackground;
	private String mPlayBackground;
	private String mHeaderBackground;

	private String mListBackground;
	private String mListHeaderBackground;
	private String mListItemBackground;

	/**
	 * Holds the key/value pairs of the theme being read. A repeated key overwrites its earlier
	 * value, and Hashtable throws NullPointerException on a null key or value.
	 */
	private Hashtable<String, String> mThemeElements = new Hashtable<String, String>();

	private String mTabSelectedColor;
	private String mTabUnSelectedColor;
	private String mHeaderTitleColor;
	private String mNowPlayingTextColor;

	private String mStopButton;
	private String mPlayButton;
	private String mVolumeTrack;
	private String mVolumeThumb;

	private ThemeContent mThemeContent;
	private ThemeList mThemeList = new ThemeList();

	/**
	 * A ParserConfigurationException is swallowed, so the caller gets whatever list has been built
	 * so far. This may be empty, or it may still hold themes from an earlier call.
	 */
	public ThemeList getThemeListConfig(Document xmlDoc) {

		Parser parser = Parser.getParser();

		try {
			parser.parseXMLContent(this, xmlDoc);
		} catch (ParserConfigurationException e) {
		}

		return getThemeList();
	}

	private ThemeList getThemeList() {
		return mThemeList;
	}

	private void setThemeConfiguration(String attrKey, String attrValue) {
		mThemeElements.put(attrKey, attrValue);
	}

	/**
	 * A key that never arrived gives a null field, and that null is then passed to ThemeContent
	 * unchanged.
	 */
	private void setThemeElements() {

		// themeName, mainBackground, playBackground, headerBackground,
		mThemeName = mThemeElements.get(THEME_ELEMENTS[3]);
		mMainBackground = mThemeElements.get(THEME_ELEMENTS[4]);
		mPlayBackground = mThemeElements.get(THEME_ELEMENTS[5]);
		mHeaderBackground = mThemeElements.get(THEME_ELEMENTS[6]);

		// listBackground, listHeaderBackground, listItemBackground,
		mListBackground = mThemeElements.get(THEME_ELEMENTS[7]);
		mListHeaderBackground = mThemeElements.get(THEME_ELEMENTS[8]);
		mListItemBackground = mThemeElements.get(THEME_ELEMENTS[9]);

		// playButton, stopButton, volumeThumb, volumeTrack,
		mPlayButton = mThemeElements.get(THEME_ELEMENTS[10]);
		mStopButton = mThemeElements.get(THEME_ELEMENTS[11]);
		mVolumeThumb = mThemeElements.get(THEME_ELEMENTS[12]);
		mVolumeTrack = mThemeElements.get(THEME_ELEMENTS[13]);

		// headerTitleColor, nowPlayingTextColor, tabSelectedColor,
		// tabUnSelectedColor
		mHeaderTitleColor = mThemeElements.get(THEME_ELEMENTS[14]);
		mNowPlayingTextColor = mThemeElements.get(THEME_ELEMENTS[15]);
		mTabSelectedColor = mThemeElements.get(THEME_ELEMENTS[16]);
		mTabUnSelectedColor = mThemeElements.get(THEME_ELEMENTS[17]);

		// Must run before the clear below, because it reads the fields that were just filled from
		// the table.
		addThemeContent();

		// Without this step, a theme that lacks some key would inherit that value from the theme
		// before it.
		mThemeElements.clear();
	}

	/**
	 * A new ThemeContent is created on each call, so every list entry is a separate object even
	 * when two themes hold equal values.
	 */
	private void addThemeContent() {
		mThemeContent = new ThemeContent();
		mThemeContent.setThemeName(mThemeName);
		mThemeContent.setMainBackground(mMainBackground);
		mThemeContent.setPlayBackground(mPlayBackground);
		mThemeContent.setHeaderBackground(mHeaderBackground);
		mThemeContent.setListBackground(mListBackground);
		mThemeContent.setListHeaderBackground(mListHeaderBackground);
		mThemeContent.setListItemBackground(mListItemBackground);
		mThemeContent.setPlayButton(mPlayButton);
		mThemeContent.setStopButton(mStopButton);
		mThemeContent.setVolumeThumb(mVolumeThumb);
		mThemeContent.setVolumeTrack(mVolumeTrack);
		mThemeContent.setHeaderTitleColor(mHeaderTitleColor);
		mThemeContent.setNowPlayingTextColor(mNowPlayingTextColor);
		mThemeContent.setTabSelectedColor(mTabSelectedColor);
		mThemeContent.setTabUnSelectedColor(mTabUnSelectedColor);

		// add new configured theme content into the list
		mThemeList.add(mThemeContent);
	}

	/**
	 * Closes the current theme: the pairs gathered since the last call become one list entry.
	 */
	public void setMainLeafItems() {
		setThemeElements();
	}

	public String getRoot() {
		return XML_ROOT;
	}

	/**
	 * The first entry of ROOT_ELEMENTS, "dict".
	 */
	public String getFirstNode() {
		return ROOT_ELEMENTS[0];
	}

	/**
	 * The third entry of ROOT_ELEMENTS, "array".
	 */
	public String getMainLeaf() {
		return ROOT_ELEMENTS[2];
	}

	/**
	 * Only stores the pair; nothing reaches mThemeList until setMainLeafItems is called.
	 */
	public void handleElement(String attKey, String attrValue) {
		setThemeConfiguration(attKey, attrValue);
	}

}
