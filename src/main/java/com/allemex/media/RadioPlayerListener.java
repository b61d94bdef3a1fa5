package com.allemex.media;

/**
 * UI callbacks from the player; metadata arrives on a Timer thread, not the UI thread.
 */
public interface RadioPlayerListener {
	/**
	 * Notify music meta data retrieved
	 *
	 * @param metaData New metadata received
	 */
	void updateNowPlayingMetaData(String metaData);

	/**
	 * Notify a connection error
	 */
	void handleNetworkError();
}
