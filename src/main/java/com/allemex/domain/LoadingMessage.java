/*
 * Carries the values of a loading message: a message text, a quit flag, and version and link
 * strings for the app, the station list, ads, provisioning and the theme list. A static count,
 * exposed through getNumberOfParams, is shared by every instance.
 */
package com.allemex.domain;

public class LoadingMessage {

	/**
	 * Set to 7, which matches the seven instance fields below. It is static, so it is the same for
	 * all instances.
	 */
	private static int numberOfParams = 7;

	private String message;
	/**
	 * Defaults to false until setQuit is called.
	 */
	private boolean quit;
	private String appVersion; // Apk version
	private String stationsListVersion;
	private String adUrl;
	private String provisioningUrl;
	private String themesListVersion;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isQuit() {
		return quit;
	}

	public void setQuit(boolean quit) {
		this.quit = quit;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getStationsListVersion() {
		return stationsListVersion;
	}

	public void setStationsListVersion(String stationsListVersion) {
		this.stationsListVersion = stationsListVersion;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getProvisioningUrl() {
		return provisioningUrl;
	}

	public void setProvisioningUrl(String provisioningUrl) {
		this.provisioningUrl = provisioningUrl;
	}

	public void setThemesListVersion(String themesListVersion) {
		this.themesListVersion = themesListVersion;
	}

	public String getThemesListVersion() {
		return this.themesListVersion;
	}

	public static int getNumberOfParams() {
		return numberOfParams;
	}

}
