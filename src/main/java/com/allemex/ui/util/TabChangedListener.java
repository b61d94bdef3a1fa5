package com.allemex.ui.util;

import com.allemex.domain.RadioStation;

/**
 * What the tab bar asks of the screen that hosts it, and tells it when a tab is touched.
 */
public interface TabChangedListener {
	void onTabTouched(int tabId);

	/**
	 * The id of the tab now shown, of the same kind as the id passed to onTabTouched.
	 */
	int getSelectedTab();

	boolean isNewsFeatureAvailable();

	boolean isNowPlayingAvailable();

	RadioStation getSelectedRadioStation();
}
