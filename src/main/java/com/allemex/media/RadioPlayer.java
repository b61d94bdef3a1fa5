package com.allemex.media;

import android.os.Handler;
import android.util.Log;

import com.allemex.data.resource.Resource;
import com.allemex.domain.RadioStation;
import com.wellevel.media.IMediaPlayer;
import com.wellevel.media.IMediaPlayerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Implement the logic to play a radio
 */
public class RadioPlayer implements IMediaPlayerListener {
	public static int sSoundFormat = 1;
	private static final String LOG_TAG = "RadioPlayer";

	private static RadioPlayer sInstance;

	private IMediaPlayer mMediaPlayer;
	private RadioStation mRadioStation;
	private RadioPlayerListener mRadioPlayerListener;
	private int mStationUrlOffset = 0;

	private Handler mHandler;

	private final int RECONECTION_DELAY_BETWEEN_URL_MS = 2 * 1000;
	private final int INIT_RECONNECTION_TIMOUT_MS;
	private int mReconnectionTimeoutMs;

	private boolean mStopRequested = true;

	/**
	 * Private constructor for the singleton
	 */
	private RadioPlayer() {
		mMediaPlayer = IMediaPlayer.createPlayer(sSoundFormat);
		mMediaPlayer.addListener(this);
		mHandler = new Handler();
		// Calculate random reconection timeout
		INIT_RECONNECTION_TIMOUT_MS = (new Random().nextInt(4) + 1) * 1000;

		mReconnectionTimeoutMs = INIT_RECONNECTION_TIMOUT_MS;
	}

	/**
	 * Singleton getter
	 *
	 * @return instance of RadioPlayer
	 */
	public static RadioPlayer getPlayer() {
		if (sInstance == null) {
			sInstance = new RadioPlayer();
		}

		return sInstance;
	}

	/**
	 * Gets inner media player implementation
	 *
	 * @return An IMediaPlayer
	 */
	public IMediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public boolean isStopRequeted() {
		return mStopRequested;
	}

	/**
	 * Resets the reconnection timeout according to initial value
	 */
	private void resetConnectionTimeout() {
		mReconnectionTimeoutMs = INIT_RECONNECTION_TIMOUT_MS;
	}

	@Override
	public void onMediaPlayerStateChanged(int previousState, int newState) {
		switch (newState) {
			case IMediaPlayer.STATE_ERROR:
				if (previousState == IMediaPlayer.STATE_BUFFERING
						|| previousState == IMediaPlayer.STATE_PLAYING) {
					reconnectNextUrl();
				}

				break;
			case IMediaPlayer.STATE_PLAYING:
				resetConnectionTimeout();
				break;
			default:
				break;
		}
	}

	/**
	 * Connect to next url in the station urls vector
	 */
	public void reconnectNextUrl() {
		mStationUrlOffset = (mStationUrlOffset + 1)
				% getRadioStation().getServersUrls().size();

		if (mReconnectionTimeoutMs <= Resource.MAX_CONN_RETRY_TIMEOUT) {
			int currentReconnectionTimeout;

			// Between the station urls wait a fixed delay. After a full round
			// of urls wait the current timeout and double it, until the
			// maximum retry timeout. The initial timeout is a random value
			// between 1 and 4 seconds.
			if (mStationUrlOffset > 0) {
				currentReconnectionTimeout = RECONECTION_DELAY_BETWEEN_URL_MS;
			} else {
				// With an initial value of 3000 ms, full rounds wait 3000, 6000, 12000 ms and so
				// on until the limit.
				currentReconnectionTimeout = mReconnectionTimeoutMs;
				mReconnectionTimeoutMs *= 2;
			}

			mHandler.postDelayed(mStartInternalRunnable, currentReconnectionTimeout);
		}
	}

	public RadioPlayerListener getRadioPlayerListener() {
		return mRadioPlayerListener;
	}

	/**
	 * Store the listener for notify changes to the UI
	 *
	 * @param radioPlayerListener
	 */
	public void setRadioPlayerListener(RadioPlayerListener radioPlayerListener) {
		mRadioPlayerListener = radioPlayerListener;
	}

	/**
	 * Appends the user agent as a query parameter; a URL that already has a query string would get
	 * a second "?".
	 */
	private String getStationStreamUrl() {
		String playUrl = mRadioStation.getServersUrls().elementAt(mStationUrlOffset);

		try {
			playUrl += "?User-Agent=" + URLEncoder.encode(Resource.USER_AGENT, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Couldn't encode the address", e);
		}

		return playUrl;
	}

	/**
	 * Start playing a radio (it tries all the station urls on a loop)
	 */
	public void startPlayer() {
		// Clearing the flag first lets scheduled retries run; stopPlayer sets it so that pending
		// retries do nothing.
		mStopRequested = false;
		mMediaPlayer.setDataSource(getStationStreamUrl());
		resetConnectionTimeout();
		mMediaPlayer.start();
	}

	/**
	 * Stop the player
	 */
	public void stopPlayer() {
		mStopRequested = true;
		mHandler.removeCallbacks(mStartInternalRunnable);
		mMediaPlayer.stop();
	}

	private final Runnable mStartInternalRunnable = new Runnable() {
		public void run() {
			if (!mStopRequested) {
				mMediaPlayer.setDataSource(getStationStreamUrl());
				mMediaPlayer.start();
			}
		}
	};

	/**
	 * Sets a new radio station. If it is a new radio station, stop the current
	 * playing
	 *
	 * @param radioStation The info of the new radio station
	 */
	public void setRadioStation(RadioStation radioStation) {
		// Compares by reference, so an equal but distinct station object still stops playback.
		if (mRadioStation != radioStation) {
			stopPlayer();
			mRadioStation = radioStation;
			mStationUrlOffset = 0;
		}
	}

	/**
	 * Get the current radio station info
	 *
	 * @return Info of the current radio station
	 */
	public RadioStation getRadioStation() {
		return mRadioStation;
	}

	public boolean isRadioPlaying() {
		return mMediaPlayer.getState() == IMediaPlayer.STATE_PLAYING;
	}
}
