/*
 * Checks that the player screen's VolumeSeekBar mirrors the music stream volume and changes it
 * from the D-pad. The bar follows outside changes only while its window is visible, and it catches
 * up as soon as the window becomes visible again. D-pad left and right act only after DPAD_CENTER
 * has been pressed, and a second DPAD_CENTER turns that off.
 */
package com.wellevel.generic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.wellevel.generic.R;
import com.wellevel.generic.widget.VolumeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Sends one ACTION_DOWN for the key and returns whether the bar handled it.
     */
    private static boolean key(VolumeSeekBar bar, int keyCode) {
        return bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Advances the main looper clock so delayed work posted to it runs.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theVolumeBarFollowsAndSetsTheMusicStream() {
        Player activity = Robolectric.buildActivity(Player.class).setup().get();
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        VolumeSeekBar bar = activity.findViewById(R.id.player_play_volume_volumeSeekBar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // 250 ms of looper time lets the bar pick up the new volume of 3.
        run(250);
        assertEquals(3, bar.getProgress());

        // While the window is gone, a change to 7 is not shown even after a full second; becoming
        // visible again updates the bar at once.
        bar.dispatchWindowVisibilityChanged(View.GONE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        run(1000);
        assertEquals(3, bar.getProgress());
        bar.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(7, bar.getProgress());

        assertFalse(key(bar, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(7, bar.getProgress());
        assertTrue(key(bar, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(key(bar, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Each right press moves by a seventh of the maximum, using integer division; a maximum of
        // 15, for example, gives a step of 2 and moves 7 to 9. The stream volume moves with it.
        int step = bar.getMax() / 7;
        assertEquals(7 + step, bar.getProgress());
        assertEquals(7 + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(key(bar, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(key(bar, KeyEvent.KEYCODE_DPAD_LEFT));
    }
}
