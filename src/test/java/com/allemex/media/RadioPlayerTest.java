/*
 * Drives the shared RadioPlayer on the Robolectric main looper to check how it reconnects after
 * errors. The station has one server with two ports, which gives two stream URLs. After an error
 * the player moves on to the next URL after a wait. An error on the last URL also doubles
 * mReconnectionTimeoutMs, and playing again resets it. There is no retry once the wait is past
 * Resource.MAX_CONN_RETRY_TIMEOUT or after stopPlayer.
 */
package com.allemex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.allemex.AppHost;
import com.allemex.data.resource.Resource;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationServer;
import com.allemex.domain.RadioStationServersList;
import com.wellevel.media.IMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
    private RadioPlayer mPlayer;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(null);
        Resource.USER_AGENT = "UA";
        RadioStationServer server = new RadioStationServer();
        server.setServerIpAddress("127.0.0.1");
        // Two ports give two stream URLs, tried in the order 8001, then 8002.
        server.setServerPorts(new Vector<String>(java.util.List.of("8001", "8002")));
        RadioStationServersList servers = new RadioStationServersList();
        servers.add(server);
        RadioStation station = new RadioStation();
        station.setCallSign("DEMOFM");
        station.setRadioStationServers(servers);
        mPlayer = RadioPlayer.getPlayer();
        mPlayer.setRadioStation(station);
    }

    /**
     * Advances the main looper's clock and runs each task that falls due within that span.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void error() throws Exception {
        // Makes the platform player report that the server died, as a real stream failure would.
        shadowOf(AppHost.platformPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
    }

    private int state() {
        return mPlayer.getMediaPlayer().getState();
    }

    @Test
    public void anErrorTriesTheNextUrlAndAFullRoundDoublesTheWait() throws Exception {
        mPlayer.startPlayer();
        run(300);
        assertEquals(IMediaPlayer.STATE_PLAYING, state());
        // The URL is built from the server address, the first port, the call sign followed by
        // CMP3, and Resource.USER_AGENT as a query value.
        assertEquals("http://127.0.0.1:8001/DEMOFMCMP3?User-Agent=UA", AppHost.playerPath());
        // The starting wait is read by reflection, so the later checks can be stated relative to
        // it.
        int wait = (Integer) AppHost.field(mPlayer, "mReconnectionTimeoutMs");

        error();
        // The first retry falls between 1990 and 2010 ms after the error, and it moves on to port
        // 8002.
        run(1990);
        assertEquals(IMediaPlayer.STATE_STOPPED, state());
        run(20);
        assertEquals(IMediaPlayer.STATE_BUFFERING, state());
        assertEquals("http://127.0.0.1:8002/DEMOFMCMP3?User-Agent=UA", AppHost.playerPath());

        error();
        // An error on the last URL ends a full round, and the stored wait doubles at once.
        assertEquals(2 * wait, AppHost.field(mPlayer, "mReconnectionTimeoutMs"));
        run(wait - 10);
        assertEquals(IMediaPlayer.STATE_STOPPED, state());
        run(300);
        assertEquals(IMediaPlayer.STATE_PLAYING, state());
        assertEquals("http://127.0.0.1:8001/DEMOFMCMP3?User-Agent=UA", AppHost.playerPath());
        // Once the player plays again, the wait is back at its starting value.
        assertEquals(wait, AppHost.field(mPlayer, "mReconnectionTimeoutMs"));

        error();
        RadioStation other = new RadioStation();
        other.setCallSign("JAZZ24");
        RadioStationServer server = new RadioStationServer();
        server.setServerIpAddress("127.0.0.1");
        server.setServerPorts(new Vector<String>(java.util.List.of("8001")));
        RadioStationServersList servers = new RadioStationServersList();
        servers.add(server);
        other.setRadioStationServers(servers);
        mPlayer.setRadioStation(other);
        mPlayer.startPlayer();
        run(300);
        // After the error, a new station and a new start take over, so only the new station's URL
        // is played.
        assertEquals("http://127.0.0.1:8001/JAZZ24CMP3?User-Agent=UA", AppHost.playerPath());
    }

    @Test
    public void noRetryPastTheLongestWaitNorAfterStop() throws Exception {
        mPlayer.startPlayer();
        java.lang.reflect.Field timeout = RadioPlayer.class.getDeclaredField("mReconnectionTimeoutMs");
        timeout.setAccessible(true);
        // The wait is forced above the maximum, so the error that follows must not schedule a
        // retry, even after three times that maximum.
        timeout.set(mPlayer, Resource.MAX_CONN_RETRY_TIMEOUT + 1);
        error();
        run(Resource.MAX_CONN_RETRY_TIMEOUT * 3);
        assertEquals(IMediaPlayer.STATE_STOPPED, state());

        mPlayer.startPlayer();
        run(300);
        error();
        // Stopping after an error cancels the pending retry, and 10 s later the platform player is
        // still not playing.
        mPlayer.stopPlayer();
        run(10000);
        assertEquals(IMediaPlayer.STATE_STOPPED, state());
        assertFalse(shadowOf(AppHost.platformPlayer()).isReallyPlaying());
    }
}
