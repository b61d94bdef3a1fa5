/*
 * Player that wraps android.media.MediaPlayer and tracks the platform player's own state in
 * mAndroidPlayerState, mapping each change onto the public IMediaPlayer state through
 * onAndroidMediaPlayerStateChanged. start walks idle, initialized and then preparing with
 * prepareAsync; onPrepared then starts playback, or stops if stop was called in the meantime.
 * Stops, completions and errors all end in reset(), so the wrapped player returns to idle and the
 * next start opens mPath from scratch. Each private mediaPlayer* step asserts the states it
 * accepts before calling the platform.
 */
package com.wellevel.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import junit.framework.Assert;

public class MediaPlayerGeneric extends IMediaPlayer implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private static final String LOG_TAG = "MediaPlayerGeneric";

	private static final int ANDROID_PLAYER_STATE_END = 0x00;
	private static final int ANDROID_PLAYER_STATE_ERROR = 0x01;
	private static final int ANDROID_PLAYER_STATE_IDLE = 0x02;
	private static final int ANDROID_PLAYER_STATE_INITIALIZED = 0x03;
	private static final int ANDROID_PLAYER_STATE_PAUSED = 0x04;

	private static final int ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED = 0x05;
	private static final int ANDROID_PLAYER_STATE_PREPARED = 0x06;
	private static final int ANDROID_PLAYER_STATE_PREPARING = 0x07;

	private static final int ANDROID_PLAYER_STATE_STARTED = 0x08;
	private static final int ANDROID_PLAYER_STATE_STOPPED = 0x09;

	private MediaPlayer mMediaPlayer;
	/**
	 * A new MediaPlayer is idle, matching this starting value.
	 */
	private int mAndroidPlayerState = ANDROID_PLAYER_STATE_IDLE;

	protected String mPath;
	/**
	 * Set by stop() while an asynchronous prepare is pending; read in onPrepared and cleared by
	 * start() and by reset.
	 */
	private boolean mStopRequestedOnPrepared = false;

	protected MediaPlayerGeneric() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
	}

	public static final boolean supportsAAC() {
		return false;
	}

	@Override
	protected void finalize() {
		// Both fields are nulled only in release(), so these assertions expect release() to have
		// run.
		Assert.assertNull(mMediaPlayer);
		Assert.assertNull(mPath);
	}

	@Override
    public void setDataSource(String path) {
		Assert.assertNotNull(path);

		// The path is only recorded; the wrapped player opens it at the next start from idle, so a
		// new path set while playing is used only after a stop.
		if (mPath == null || mPath.compareTo(path) != 0) {
			mPath = path;
		}
	}

	@Override
	public void start() {
		Assert.assertNotNull(mPath);

		switch (mAndroidPlayerState) {

		case ANDROID_PLAYER_STATE_IDLE:
			mediaPlayerSetDataSource(mPath);
			// A source that can't be opened has reported the error and left the player idle.
			if (mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED) {
				mediaPlayerPrepareAsync();
			}
			break;

		case ANDROID_PLAYER_STATE_INITIALIZED:
			mediaPlayerPrepareAsync();
			break;

		case ANDROID_PLAYER_STATE_PAUSED:
			// Resume playback (after a pause)
			mediaPlayerStart();
			break;

		case ANDROID_PLAYER_STATE_PREPARED:
		case ANDROID_PLAYER_STATE_PREPARING:
		case ANDROID_PLAYER_STATE_STARTED:
			// Playing in progress: a stop requested during preparation no longer holds
			mStopRequestedOnPrepared = false;
			break;

		default:
			// Any other state throws AssertionFailedError; ERROR and STOPPED are normally passed
			// straight on to IDLE by a reset.
			assertFailWrongState("play()", mAndroidPlayerState);
			break;
		}
	}

	private void mediaPlayerSetDataSource(String path) {
		Assert.assertTrue(mAndroidPlayerState == ANDROID_PLAYER_STATE_IDLE);
		try {
			mMediaPlayer.setDataSource(path);
			onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_INITIALIZED);
		} catch (IOException e) {
			Log.e(LOG_TAG, "setDataSource() exception : " + e);
			e.printStackTrace();
			// Reported as onError does, then back to idle
			mErrorCode = ERROR_FILE_NOT_FOUND;
			onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_ERROR);
			mediaPlayerReset();
		}
	}

	private void mediaPlayerPrepareAsync() {
		// Also support restarting when stopped
		Assert.assertTrue(mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED);

		// prepareAsync returns at once; the outcome arrives later through onPrepared or onError.
		mMediaPlayer.prepareAsync();
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PREPARING);
	}

	private void mediaPlayerReset() {
		Assert.assertTrue(mAndroidPlayerState == ANDROID_PLAYER_STATE_IDLE
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_ERROR
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARING
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED 
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED);

		mMediaPlayer.reset();
		// A stop requested during preparation is done by the reset
		mStopRequestedOnPrepared = false;
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_IDLE);
	}

	private void mediaPlayerStop() {
		Assert.assertTrue(mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED 
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED);

		mMediaPlayer.stop();
		// Public state goes from PLAYING to STOPPED here; the reset's IDLE also maps to STOPPED,
		// which setState ignores, so listeners get one notification.
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_STOPPED);
		// Go back to the idle state
		mediaPlayerReset();
	}

	private void mediaPlayerStart() {
		Assert.assertTrue(mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED 
				|| mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED);

		mMediaPlayer.start();
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_STARTED);
	}

	@Override
	public void stop() {
		switch (mAndroidPlayerState) {

		case ANDROID_PLAYER_STATE_STARTED:
		case ANDROID_PLAYER_STATE_PREPARED:
		case ANDROID_PLAYER_STATE_STOPPED:
		case ANDROID_PLAYER_STATE_PAUSED:
		case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
			mediaPlayerStop();
			break;

		case ANDROID_PLAYER_STATE_PREPARING:
			// Request stop when media player is ready
			mStopRequestedOnPrepared = true;
			break;

		case ANDROID_PLAYER_STATE_IDLE:
		case ANDROID_PLAYER_STATE_INITIALIZED:
			mediaPlayerReset();
			break;

		default:
			assertFailWrongState("stop()", mAndroidPlayerState);
			break;
		}
	}

	@Override
    public void onCompletion(MediaPlayer mp) {
		// PLAYBACKCOMPLETED has no public mapping, so listeners see PLAYING until mediaPlayerStop
		// moves it to STOPPED.
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED);
		mediaPlayerStop();
	}

	@Override
    public void onPrepared(MediaPlayer mp) {
		// PREPARING and PREPARED both map to BUFFERING, so listeners are not notified at this
		// step.
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PREPARED);

		if (mStopRequestedOnPrepared) {
			mediaPlayerStop();
			mStopRequestedOnPrepared = false;
		} else {
			mediaPlayerStart();
		}

	}

	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(LOG_TAG, "onError: " + what + " extra: " + extra);

		// Listeners see ERROR and then STOPPED after the reset; returning true marks the error as
		// handled, so the platform does not also call onCompletion.
		mErrorCode = RawToStdError(what);
		onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_ERROR);

		mediaPlayerReset();

		// TODO Inverstiguer comment gerer le retour
		return true;
	}

	int RawToStdError(int rawErrorCode) {

		// Only server-died is told apart; any other platform code becomes ERROR_UNKNOWN.
		return (rawErrorCode == MediaPlayer.MEDIA_ERROR_SERVER_DIED) ? ERROR_SERVER_DIED : ERROR_UNKNOWN;
	}

	@Override
    public void release() {
		// mListeners is null after a first release, so later calls do nothing.
		if (mListeners != null) {
			// Cleared first, so the STOPPED and RELEASED changes that follow reach no listener.
			mListeners.clear();
			// Resets the MediaPlayer to its uninitialized state.
			mediaPlayerReset();
			mMediaPlayer.release();
			// END maps to RELEASED; the reset just before has left the public state STOPPED, from
			// which that transition is allowed.
			onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_END);

			mListeners = null;
			mMediaPlayer = null;
			mPath = null;
		}
	}

	/**
	 * Central mapping from platform states to public states; a repeat of the current platform
	 * state changes nothing.
	 */
	private void onAndroidMediaPlayerStateChanged(int newMediaPlayerState) {
		if (mAndroidPlayerState != newMediaPlayerState) {
			mAndroidPlayerState = newMediaPlayerState;

			switch (newMediaPlayerState) {

			case ANDROID_PLAYER_STATE_END:
				setState(STATE_RELEASED);
				break;

			case ANDROID_PLAYER_STATE_ERROR:
				setState(STATE_ERROR);
				break;

			case ANDROID_PLAYER_STATE_IDLE:
			case ANDROID_PLAYER_STATE_STOPPED:
				setState(STATE_STOPPED);
				break;

			case ANDROID_PLAYER_STATE_PREPARING:
			case ANDROID_PLAYER_STATE_INITIALIZED:
			case ANDROID_PLAYER_STATE_PREPARED:
				setState(STATE_BUFFERING);
				break;

			case ANDROID_PLAYER_STATE_STARTED:
				setState(STATE_PLAYING);
				break;

			case ANDROID_PLAYER_STATE_PAUSED:
			case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
				// No public state change
				break;

			default:
				Assert.fail("Unknown android MediaPlayer state: " + newMediaPlayerState);
				break;
			}
		}
	}

	/**
	 * Throws junit's AssertionFailedError naming the call and the current platform state.
	 */
	private static final void assertFailWrongState(String error, int currentState) {
		Assert.fail(error + " ignored: called from wrong android state: "
				+ androidMediaPlayerStateToString(currentState));
	}

	private static final String androidMediaPlayerStateToString(int state) {

		String stateName = "Unknown";
		switch (state) {

		case ANDROID_PLAYER_STATE_IDLE:
			stateName = "Idle";
			break;
		case ANDROID_PLAYER_STATE_INITIALIZED:
			stateName = "Initialized";
			break;
		case ANDROID_PLAYER_STATE_PAUSED:
			stateName = "Paused";
			break;
		case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
			stateName = "PlaybackCompleted";
			break;
		case ANDROID_PLAYER_STATE_PREPARED:
			stateName = "Prepared";
			break;
		case ANDROID_PLAYER_STATE_PREPARING:
			stateName = "Preparing";
			break;
		case ANDROID_PLAYER_STATE_STARTED:
			stateName = "Started";
			break;
		case ANDROID_PLAYER_STATE_STOPPED:
			stateName = "Stopped";
			break;
		case ANDROID_PLAYER_STATE_END:
			stateName = "End";
			break;
		case ANDROID_PLAYER_STATE_ERROR:
			stateName = "Error";
			break;

		}
		return stateName;
	}

}
