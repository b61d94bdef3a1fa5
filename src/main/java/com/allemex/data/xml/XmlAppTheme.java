/*
 * Builds an AppTheme from a theme-configuration document through the shared Parser.
 * getApplicationTheme makes a fresh AppTheme and table and passes itself as the sink.
 * handleElement stores each tag/value pair in the table, and setMainLeafItems copies the four
 * known keys into the AppTheme and empties the table.
 */
package com.allemex.data.xml;

import android.util.Log;

import com.allemex.domain.AppTheme;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The class which loads the theme-content document with the content for the
 * app-theme
 * 
 */
public class XmlAppTheme implements XmlContent {

	public static final String XML_ROOT = "themeConfig";
	/**
	 * Entries 0 and 1 are read from root-level text elements. Entry 2 names the element whose
	 * children carry the tab bar colours.
	 */
	public static String[] ROOT_ELEMENTS = { "appBackgroundName", "textColor",
			"tabBar" };
	public static String[] TABBAR_ELEMENTS = { "tabBarSelectedColor",
			"tabBarNonSelectedColor" };

	private AppTheme mAppTheme;
	private String mBackgroundName;
	private String mTextColor;
	private String mTabBarSelectedColor;
	private String mTabBarNonSelectedColor;
	private Hashtable<String, String> mThemeElements;

	public AppTheme getApplicationTheme(Document xmlDoc) {
		mAppTheme = new AppTheme();
		mThemeElements = new Hashtable<String, String>();
		Parser parser = Parser.getParser();
		try {
			parser.parseXMLContent(this, xmlDoc);
		} catch (ParserConfigurationException e) {
			Log.e("XmlAppTheme", "Parsing error: " + e);
		}
		return mAppTheme;
	}

	// Collect the settings for the object we want
	private void setThemeConfiguration(String xmlTag, String attrValue) {
		// Hashtable rejects null keys and values with NullPointerException, and a repeated key
		// keeps the last value.
		mThemeElements.put(xmlTag, attrValue);
	}

	// Get the theme-elements
	private void setThemeElements() {
		mTabBarSelectedColor = mThemeElements.get(TABBAR_ELEMENTS[0]);
		mTabBarNonSelectedColor = mThemeElements.get(TABBAR_ELEMENTS[1]);
		mBackgroundName = mThemeElements.get(ROOT_ELEMENTS[0]);
		mTextColor = mThemeElements.get(ROOT_ELEMENTS[1]);
		mAppTheme.setBackgroundName(mBackgroundName);
		mAppTheme.setTabBarSelectedColor(mTabBarSelectedColor);
		mAppTheme.setTabBarNonSelectedColor(mTabBarNonSelectedColor);
		mAppTheme.setTextColor(mTextColor);
		// Emptied after copying, so keys are not carried into a later call. Keys absent at copy
		// time set null on the AppTheme.
		mThemeElements.clear();
	}

	@Override
	public void setMainLeafItems() {
		setThemeElements();
	}

	@Override
	public String getRoot() {
		return XML_ROOT;
	}

	@Override
	public String getFirstNode() {
		return ROOT_ELEMENTS[0];
	}

	@Override
	public String getMainLeaf() {
		return ROOT_ELEMENTS[0];
	}

	@Override
	public void handleElement(String attrKey, String attrValue) {
		setThemeConfiguration(attrKey, attrValue);
	}
}
