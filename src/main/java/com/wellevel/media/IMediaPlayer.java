/*
 * Abstract player front end that holds a public state (STATE_*), an error code and a listener
 * list, and lets subclasses change the state only through setState. setState checks each change
 * against a fixed transition table with a JUnit assertion, then tells every listener the old and
 * new state. Both factory methods return a MediaPlayerGeneric whatever format is asked for. Static
 * helpers step the music-stream volume up or down by one step.
 */
package com.wellevel.media;

import android.content.Context;
import android.media.AudioManager;

import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;

abstract public class IMediaPlayer {

    public static final int STATE_BUFFERING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_RELEASED = 3;
    public static final int STATE_STOPPED = 4;

    public static final int SOUND_FORMAT_MP3 = 0;
    public static final int SOUND_FORMAT_AAC = 1;

    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SERVER_DIED = 2;
    public static final int ERROR_FILE_NOT_FOUND = 3;
    public static final int ERROR_DECODER_ERROR = 4;
    public static final boolean LOG_ENABLED = false;

    private static final String LOG_TAG = "IMediaPlayer";

    /**
     * The state (STATE_*) of the player.
     */
    private int mState = STATE_STOPPED;

    /**
     * The current error code.
     */
    protected int mErrorCode = ERROR_UNKNOWN;

    /**
     * List of listener to inform on state/error changed.
     */
    protected Vector<IMediaPlayerListener> mListeners = new Vector<IMediaPlayerListener>();

    /**
     * Create a new IMediaPlayer with the default format.
     * 
     * @return A new IMediaPlayer.
     */
    public static IMediaPlayer createPlayer() {
        return IMediaPlayer.createPlayer(SOUND_FORMAT_AAC);
    }

    public static void ajustVolumeUp(Context context) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: the volume moves one step without showing the system volume panel or playing a
        // sound.
        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public static void ajustVolumeDown(Context context) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    /**
     * Create a new IMediaPlayer. The format is currently ignored.
     * 
     * @param format
     *            : The streamed sound format (SOUND_FORMAT_*).
     */
    public static IMediaPlayer createPlayer(int format) {
        IMediaPlayer mediaPlayer = null;
        mediaPlayer = new MediaPlayerGeneric();

        return mediaPlayer;
    }

    protected IMediaPlayer() {

    }

    /**
     * Java finalizer
     */
    @Override
    protected void finalize() {
        // The assertion expects release() to set mListeners to null, as MediaPlayerGeneric's
        // release does.
        release();

        Assert.assertNull(mListeners);
    }

    /**
     * Set the path of the stream to play.
     */
    public abstract void setDataSource(String path);

    public int getErrorCode() {
        // A stored code is visible only while the state is STATE_ERROR; for example, after a
        // server-died error the subclass resets to STATE_STOPPED, and from then on this returns
        // ERROR_NO_ERROR.
        return getState() == STATE_ERROR ? mErrorCode : ERROR_NO_ERROR;
    }

    public final int getState() {
        return mState;
    }

    /**
     * Start/resume the play.
     */
    abstract public void start();

    /**
     * Stop the playing.
     */
    abstract public void stop();

    public final void addListener(IMediaPlayerListener listener) {
        // Duplicates are ignored, so each listener hears each change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public final void removeListener(IMediaPlayerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 
     * Set the new state of the MediaPlayer.
     */
    protected final void setState(int state) {
        // Setting the current state again is dropped without checking or notifying.
        if (mState != state) {
            // An invalid transition throws junit's AssertionFailedError before the state changes,
            // so listeners never see it.
            Assert.assertTrue(isStateTransitionValid(mState, state));

            int oldState = mState;
            // The state is stored before notifying, so a listener calling getState already sees
            // the new value.
            mState = state;
            notifyListeners(oldState, state);
        }
    }

    /**
     * 
     * Inform the listeners of a state change.
     */
    protected void notifyListeners(int oldState, int newState) {
        // Listeners run on the calling thread in order of registration; one that adds or removes
        // listeners during the callback makes the Vector's fail-fast iterator throw
        // ConcurrentModificationException.
        Iterator<IMediaPlayerListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            IMediaPlayerListener listener = iter.next();
            listener.onMediaPlayerStateChanged(oldState, newState);
        }
    }

    abstract public void release();

    /**
     * STATE_RELEASED has no case, so nothing leaves it, and buffering or playing must pass through
     * STATE_STOPPED or STATE_ERROR before release; for example, PLAYING to RELEASED returns false.
     */
    private static final boolean isStateTransitionValid(int oldState, int newState) {
        boolean transitionIsValid = false;

        switch (oldState) {
        case STATE_BUFFERING:
            // Start playing, stop, or error when buffering
            if (newState == STATE_PLAYING || newState == STATE_STOPPED || newState == STATE_ERROR) {
                transitionIsValid = true;
            }
            break;
        case STATE_ERROR:
            // Restarting, stopping or releasing after an error
            if (newState == STATE_BUFFERING || newState == STATE_STOPPED || newState == STATE_RELEASED) {
                transitionIsValid = true;
            }
            break;
        case STATE_PLAYING:
            // Stoping the playing, or error when playing
            if (newState == STATE_STOPPED || newState == STATE_ERROR) {
                transitionIsValid = true;
            }
            break;
        case STATE_STOPPED:
            // Releasing, restarting, or error after the STATE_STOPPED state
            if (newState == STATE_RELEASED || newState == STATE_BUFFERING || newState == STATE_ERROR) {
                transitionIsValid = true;
            }
            break;
        }
        return transitionIsValid;
    }

    /**
     * Values outside the five STATE_* constants give "Unknown".
     */
    protected static final String stateToString(int state) {
        String stateName = "Unknown";
        switch (state) {
        case STATE_BUFFERING:
            stateName = "Buffering";
            break;
        case STATE_PLAYING:
            stateName = "Playing";
            break;
        case STATE_STOPPED:
            stateName = "Stopped";
            break;
        case STATE_RELEASED:
            stateName = "Released";
            break;
        case STATE_ERROR:
            stateName = "Error";
            break;
        }
        return stateName;
    }
}
