/*
 * Starts MainContainer through MainContainerStartTest.start and works the PlayerControl's
 * play/stop ImageView with touches. It checks the player state, the button id, the stream URL and
 * the shown text as the main looper runs. Other cases cover the default station from a data
 * folder, an unknown call sign, the current song refreshed each minute, and the volume keys and
 * slider.
 */
package com.allemex.ui.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allemex.AppHost;
import com.allemex.domain.LastSong;
import com.allemex.domain.RadioStation;
import com.allemex.media.RadioPlayer;
import com.allemex.ui.widget.LinkCell;
import com.allemex.ui.widget.PlayerControl;
import com.wellevel.generic.widget.VolumeSeekBar;
import com.wellevel.media.IMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainContainerPlayTest {
    /**
     * One ImageView switches between these two ids; button() returns it whichever id it has now.
     */
    private static final int PLAY_ID = 21;
    private static final int STOP_ID = 22;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static PlayerControl control(MainContainer activity) {
        return AppHost.find(activity.getWindow().getDecorView(), PlayerControl.class).get(0);
    }

    private static ImageView button(MainContainer activity) {
        for (ImageView view : AppHost.find(control(activity), ImageView.class)) {
            if (view.getId() == PLAY_ID || view.getId() == STOP_ID) {
                return view;
            }
        }
        throw new AssertionError("no play button");
    }

    private static int state() {
        return RadioPlayer.getPlayer().getMediaPlayer().getState();
    }

    /**
     * Requires the button to show play first; a touch down alone starts playback, and the looper
     * runs until the player is playing.
     */
    private static MainContainer startPlaying() {
        MainContainer activity = MainContainerStartTest.start();
        assertEquals(PLAY_ID, button(activity).getId());
        AppHost.touch(button(activity), MotionEvent.ACTION_DOWN);
        AppHost.runUntil(activity, () -> state() == IMediaPlayer.STATE_PLAYING);
        return activity;
    }

    @Test
    public void playTouchConnectsPlaysAndStopTouchStops() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        AppHost.touch(button(activity), MotionEvent.ACTION_DOWN);
        AppHost.runUntil(activity, () -> state() == IMediaPlayer.STATE_BUFFERING);
        // While buffering, the bar shows "Connecting…" and the button has already turned to stop.
        assertTrue(AppHost.visibleText(control(activity)).contains("Connecting…"));
        assertEquals(STOP_ID, button(activity).getId());
        assertEquals("http://127.0.0.1:8001/DEMOFMCMP3?User-Agent=Radio+Player+Android", AppHost.playerPath());

        AppHost.runUntil(activity, () -> state() == IMediaPlayer.STATE_PLAYING);
        assertEquals(STOP_ID, button(activity).getId());
        assertTrue(shadowOf(AppHost.platformPlayer()).isReallyPlaying());

        AppHost.touch(button(activity), MotionEvent.ACTION_DOWN);
        AppHost.runUntil(activity, () -> state() == IMediaPlayer.STATE_STOPPED);
        assertEquals(PLAY_ID, button(activity).getId());
        assertFalse(shadowOf(AppHost.platformPlayer()).isReallyPlaying());
    }

    @Test
    public void theBarFollowsThePlayerWhileShownAndCatchesUpWhenShownAgain() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = startPlaying();
        PlayerControl bar = control(activity);
        MainContainerTabsTest.showTab(activity, "Links", LinkCell.class);
        // With another tab shown, the bar is no longer among the player's listeners, so the stop
        // below is not seen by it.
        assertFalse(((List<?>) AppHost.field(RadioPlayer.getPlayer().getMediaPlayer(), "mListeners")).contains(bar));
        RadioPlayer.getPlayer().stopPlayer();
        AppHost.runFor(activity, 100);

        MainContainerTabsTest.showTab(activity, "Listen", PlayerControl.class);
        // Showing the Listen tab adds the bar back as a listener, and the button shows play again,
        // in line with the stop it missed.
        assertTrue(((List<?>) AppHost.field(RadioPlayer.getPlayer().getMediaPlayer(), "mListeners")).contains(bar));
        assertEquals(PLAY_ID, button(activity).getId());
    }

    @Test
    public void theDefaultStationIsProvisionedTheSameWay() throws Exception {
        File data = folder.newFolder();
        // The data folder holds only the copied streams.properties, and the station it gives must
        // play the same URL as the usual setup.
        Files.copy(new File("stubs/station/data/streams.properties").toPath(), new File(data, "streams.properties").toPath());
        AppHost.prepare(data.getPath());
        MainContainer activity = startPlaying();
        assertEquals("Radio Player", activity.getSelectedRadioStation().getName());
        assertEquals("http://127.0.0.1:8001/DEMOFMCMP3?User-Agent=Radio+Player+Android", AppHost.playerPath());
    }

    @Test
    public void aCallSignTheProvisioningServerDoesNotKnowPlaysNothing() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        RadioStation station = activity.getSelectedRadioStation();
        // The call sign is changed on the selected station itself, so the touch provisions a call
        // sign the server does not know.
        station.setCallSign("NOSUCH");
        AppHost.touch(button(activity), MotionEvent.ACTION_DOWN);
        AppHost.runUntil(activity, () -> station.getProvisioningStatusCode() == 404);
        // A further 2000 ms gives any retry time to happen, yet the player stays stopped and no
        // service is started.
        AppHost.runFor(activity, 2000);
        assertEquals(IMediaPlayer.STATE_STOPPED, state());
        assertEquals(PLAY_ID, button(activity).getId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void whilePlayingTheListenTabShowsTheCurrentSongEveryMinute() throws Exception {
        // Works on a copy of the data, so appending to plays.txt leaves the shared files alone.
        String data = AppHost.copyOfData(folder.getRoot());
        AppHost.prepare(data);
        MainContainer activity = startPlaying();
        AppHost.runUntil(activity, () -> AppHost.visibleText(activity).contains("Paper Moon"));
        assertTrue(AppHost.visibleText(activity).contains("Lena Demo | Share"));

        Files.write(new File(data, "plays.txt").toPath(), "DEMOFM|1765531200|Blue Hour|Nora Example|||\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Running for a minute lets the now-playing timer ask again and pick up the new Blue Hour
        // line.
        AppHost.runFor(activity, 60000);
        AppHost.runUntil(activity, () -> AppHost.visibleText(activity).contains("Blue Hour"));

        // a reply for another station changes nothing
        RadioStation other = new RadioStation();
        other.setCallSign("JAZZ24");
        LastSong song = new LastSong();
        song.setSongTitle("Other Song");
        other.setCurrentSong(song);
        // The selected station is DEMOFM, so a song for JAZZ24 must not be shown.
        activity.radioStationCurrentSongReceived(other);
        AppHost.runFor(activity, 100);
        assertFalse(AppHost.visibleText(activity).contains("Other Song"));

        AppHost.touch(button(activity), MotionEvent.ACTION_DOWN);
        AppHost.runUntil(activity, () -> state() == IMediaPlayer.STATE_STOPPED);
        assertFalse(AppHost.visibleText(activity).contains("Blue Hour"));
        // Stopping clears the song text and also stops the now-playing timer.
        assertFalse((Boolean) AppHost.field(AppHost.field(activity, "mNowPlayingTimer"), "mRunning"));
    }

    @Test
    public void volumeKeysAndTheSliderSetTheMusicStream() throws Exception {
        AppHost.prepare(null);
        MainContainer activity = MainContainerStartTest.start();
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // From 5, one key up gives 6 and two keys down give 4; onKeyDown returns true for the
        // volume key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        VolumeSeekBar slider = AppHost.find(control(activity), VolumeSeekBar.class).get(0);
        // The slider is read only after the looper has run for 250 ms.
        AppHost.runFor(activity, 250);
        assertEquals(4, slider.getProgress());

        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 4);
        // Selecting the slider and moving it right raises the volume, which must equal the
        // slider's progress.
        assertEquals(slider.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
