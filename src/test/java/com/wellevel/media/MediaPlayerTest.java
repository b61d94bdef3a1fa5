/*
 * Checks the IMediaPlayer state machine and the wrapper that IMediaPlayer.createPlayer builds
 * around the platform MediaPlayer. A local subclass calls setState directly to test the allowed
 * transitions, duplicate listeners and error codes. The other tests drive the platform player
 * through ShadowMediaPlayer with a stream that takes 100 ms to prepare, stepping the main looper
 * to see how start, stop, release, open failures, playback errors and completion change the state.
 * Each test records state changes in mChanges as old>new.
 */
package com.wellevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.allemex.AppHost;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private final List<String> mChanges = new ArrayList<String>();
    /**
     * Records each change as old>new using the numeric state constants.
     */
    private final IMediaPlayerListener mListener = (oldState, newState) -> mChanges.add(oldState + ">" + newState);

    /**
     * Exposes setState through set() so transitions can be forced; its media operations do
     * nothing.
     */
    private static class Player extends IMediaPlayer {
        void set(int state) {
            setState(state);
        }

        @Override
        public void setDataSource(String path) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void release() {
        }
    }

    @Test
    public void stateChangesFollowTheAllowedTransitionsAndNotifyOnce() {
        Player player = new Player();
        // The same listener is added twice, yet each change is recorded only once.
        player.addListener(mListener);
        player.addListener(mListener);
        player.set(IMediaPlayer.STATE_BUFFERING);
        player.set(IMediaPlayer.STATE_BUFFERING);
        player.set(IMediaPlayer.STATE_PLAYING);
        player.set(IMediaPlayer.STATE_ERROR);
        // Entering ERROR through setState leaves ERROR_UNKNOWN as the code, and moving to STOPPED
        // clears it to ERROR_NO_ERROR.
        assertEquals(IMediaPlayer.ERROR_UNKNOWN, player.getErrorCode());
        player.set(IMediaPlayer.STATE_STOPPED);
        assertEquals(IMediaPlayer.ERROR_NO_ERROR, player.getErrorCode());
        // Trace: the player starts in STOPPED (4). BUFFERING gives 4>0, the repeated BUFFERING
        // records nothing, then PLAYING gives 0>2, ERROR gives 2>1, and STOPPED gives 1>4.
        assertEquals(List.of("4>0", "0>2", "2>1", "1>4"), mChanges);
        // A forbidden transition fails with junit.framework's AssertionFailedError and keeps the
        // old state.
        try {
            player.set(IMediaPlayer.STATE_PLAYING);
            fail("stopped to playing is not allowed");
        } catch (AssertionFailedError expected) {
            assertEquals(IMediaPlayer.STATE_STOPPED, player.getState());
        }
        // STOPPED to RELEASED is logged as 4>3 because the listener is still attached at this
        // point.
        player.set(IMediaPlayer.STATE_RELEASED);
        player.removeListener(mListener);
        try {
            // RELEASED allows no further transition, and the log stays as it was.
            player.set(IMediaPlayer.STATE_BUFFERING);
            fail("released has no exit");
        } catch (AssertionFailedError expected) {
            assertEquals(List.of("4>0", "0>2", "2>1", "1>4", "4>3"), mChanges);
        }
    }

    private IMediaPlayer playerWithStream(int durationMs) {
        // MediaInfo takes the duration and a 100 ms preparation delay, so 200 ms of looper time is
        // enough for preparation to complete.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        IMediaPlayer player = IMediaPlayer.createPlayer();
        player.addListener(mListener);
        player.setDataSource("http://127.0.0.1:8001/DEMOFMCMP3");
        return player;
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the wrapper's mMediaPlayer field to reach the platform player and its shadow.
     */
    private static MediaPlayer platform(IMediaPlayer player) throws Exception {
        return (MediaPlayer) AppHost.field(player, "mMediaPlayer");
    }

    @Test
    public void aStopWhilePreparingIsAppliedOncePrepared() throws Exception {
        IMediaPlayer player = playerWithStream(3600000);
        player.start();
        assertEquals(IMediaPlayer.STATE_BUFFERING, player.getState());
        // A stop during buffering does not change the state at once. It is held until preparation
        // ends, and then the player goes straight to STOPPED (0>4) without playing.
        player.stop();
        assertEquals(IMediaPlayer.STATE_BUFFERING, player.getState());
        run(200);
        assertEquals(IMediaPlayer.STATE_STOPPED, player.getState());
        assertEquals(List.of("4>0", "0>4"), mChanges);
        assertFalse(shadowOf(platform(player)).isReallyPlaying());

        player.start();
        run(200);
        assertEquals(IMediaPlayer.STATE_PLAYING, player.getState());
    }

    @Test
    public void aStopWhilePreparingIsDroppedByARestartOrARelease() throws Exception {
        IMediaPlayer player = playerWithStream(3600000);
        player.start();
        player.stop();
        // A start after the held stop cancels it, so preparation ends in PLAYING.
        player.start();
        run(200);
        assertEquals(IMediaPlayer.STATE_PLAYING, player.getState());
        player.stop();

        player.start();
        MediaPlayer platform = platform(player);
        // Releasing during preparation releases the platform player, whose shadow reaches END.
        player.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(platform).getState());
    }

    @Test
    public void aSourceThatCannotBeOpenedReportsAnError() throws Exception {
        IMediaPlayer player = playerWithStream(3600000);
        player.addListener((oldState, newState) -> {
            if (newState == IMediaPlayer.STATE_ERROR) mChanges.add("code " + player.getErrorCode());
        });
        // The shadow throws an IOException when this URL is set as the data source, so start fails
        // before buffering. The log shows 4>1, then the listener reads ERROR_FILE_NOT_FOUND while
        // in ERROR, then 1>4, and the platform player is reset to IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8001/DEMOFMCMP3"), new IOException("refused"));
        player.start();
        assertEquals(List.of("4>1", "code " + IMediaPlayer.ERROR_FILE_NOT_FOUND, "1>4"), mChanges);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(platform(player)).getState());
    }

    @Test
    public void anErrorReportsErrorThenStopped() throws Exception {
        IMediaPlayer player = playerWithStream(3600000);
        player.start();
        run(200);
        // A server-died error during playback moves PLAYING to ERROR and then to STOPPED, and
        // resets the platform player.
        shadowOf(platform(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(List.of("4>0", "0>2", "2>1", "1>4"), mChanges);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(platform(player)).getState());
    }

    @Test
    public void completionStopsAndResets() throws Exception {
        // This stream lasts 1000 ms, so 1500 ms covers the 100 ms preparation plus playback.
        // Completion goes from PLAYING straight to STOPPED and resets the platform player, and a
        // new start then plays again.
        IMediaPlayer player = playerWithStream(1000);
        player.start();
        run(1500);
        assertEquals(List.of("4>0", "0>2", "2>4"), mChanges);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(platform(player)).getState());
        player.start();
        run(200);
        assertTrue(shadowOf(platform(player)).isReallyPlaying());
    }
}
