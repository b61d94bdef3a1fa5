/*
 * Mutable holder for four theme strings: a background name, two tab bar colors and a text color.
 * Every field is null until its setter is called, and values are stored exactly as given, with no
 * parsing or checks.
 */
package com.allemex.domain;

public class AppTheme {

	private String mBackgroundName;
	private String mTabBarSelectedColor;
	private String mTabBarNonSelectedColor;
	private String mTextColor;

	public void setBackgroundName(String backgroundName) {
		mBackgroundName = backgroundName;
	}

	public String getBackgroundName() {
		return mBackgroundName;
	}

	public String getTextColor() {
		return mTextColor;
	}

	public void setTextColor(String textColor) {
		mTextColor = textColor;
	}

	public String getTabBarSelectedColor() {
		return mTabBarSelectedColor;
	}

	public void setTabBarSelectedColor(String tabBarSelectedColor) {
		mTabBarSelectedColor = tabBarSelectedColor;
	}

	public String getTabBarNonSelectedColor() {
		return mTabBarNonSelectedColor;
	}

	public void setTabBarNonSelectedColor(String tabBarNonSelectedColor) {
		mTabBarNonSelectedColor = tabBarNonSelectedColor;
	}

}
