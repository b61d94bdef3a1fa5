/*
 * Plain mutable holder for one UI theme: a name plus strings for backgrounds, play and stop
 * buttons, volume slider parts, and text and tab colors. Each value is exposed through a getter
 * and a setter that do no checks, so every field stays null until it is set. ThemeList groups
 * these objects and looks them up by themeName.
 */
package com.allemex.domain;

/**
 * Declared final, so a theme cannot be subclassed; any new theme setting has to be added as
 * another field with its own accessor pair.
 */
public final class ThemeContent {

	/**
	 * ThemeList.getThemeContent compares this name ignoring case, and a theme whose name is null
	 * is never found by that lookup.
	 */
	private String themeName;
	/**
	 * The background, button and volume strings are stored exactly as passed; nothing here parses
	 * or validates them, so a bad value only surfaces in whatever code reads it.
	 */
	private String mainBackground;
	private String playBackground;
	private String headerBackground;
	private String listBackground;
	private String listHeaderBackground;
	private String listItemBackground;
	private String playButton;
	private String stopButton;
	private String volumeThumb;
	private String volumeTrack;
	/**
	 * The color fields are kept as raw strings with no format check, and they are returned
	 * unchanged.
	 */
	private String headerTitleColor;
	private String nowPlayingTextColor;
	private String tabSelectedColor;
	private String tabUnSelectedColor;
	
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getMainBackground() {
		return mainBackground;
	}
	public void setMainBackground(String mainBackground) {
		this.mainBackground = mainBackground;
	}
	public String getPlayBackground() {
		return playBackground;
	}
	public void setPlayBackground(String playBackground) {
		this.playBackground = playBackground;
	}
	public String getHeaderBackground() {
		return headerBackground;
	}
	public void setHeaderBackground(String headerBackground) {
		this.headerBackground = headerBackground;
	}
	public String getListBackground() {
		return listBackground;
	}
	public void setListBackground(String listBackground) {
		this.listBackground = listBackground;
	}
	public String getListHeaderBackground() {
		return listHeaderBackground;
	}
	public void setListHeaderBackground(String listHeaderBackground) {
		this.listHeaderBackground = listHeaderBackground;
	}
	public String getListItemBackground() {
		return listItemBackground;
	}
	public void setListItemBackground(String listItemBackground) {
		this.listItemBackground = listItemBackground;
	}
	public String getPlayButton() {
		return playButton;
	}
	public void setPlayButton(String playButton) {
		this.playButton = playButton;
	}
	public String getStopButton() {
		return stopButton;
	}
	public void setStopButton(String stopButton) {
		this.stopButton = stopButton;
	}
	public String getVolumeThumb() {
		return volumeThumb;
	}
	public void setVolumeThumb(String volumeThumb) {
		this.volumeThumb = volumeThumb;
	}
	public String getVolumeTrack() {
		return volumeTrack;
	}
	public void setVolumeTrack(String volumeTrack) {
		this.volumeTrack = volumeTrack;
	}
	public String getHeaderTitleColor() {
		return headerTitleColor;
	}
	public void setHeaderTitleColor(String headerTitleColor) {
		this.headerTitleColor = headerTitleColor;
	}
	public String getNowPlayingTextColor() {
		return nowPlayingTextColor;
	}
	public void setNowPlayingTextColor(String nowPlayingTextColor) {
		this.nowPlayingTextColor = nowPlayingTextColor;
	}
	/**
	 * The tab color accessors put the setter before the getter, unlike the rest of the class; the
	 * behaviour is the same.
	 */
	public void setTabSelectedColor(String tabSelectedColor) {
		this.tabSelectedColor = tabSelectedColor;
	}
	public String getTabSelectedColor() {
		return tabSelectedColor;
	}
	public void setTabUnSelectedColor(String tabUnSelectedColor) {
		this.tabUnSelectedColor = tabUnSelectedColor;
	}
	public String getTabUnSelectedColor() {
		return tabUnSelectedColor;
	}
}
