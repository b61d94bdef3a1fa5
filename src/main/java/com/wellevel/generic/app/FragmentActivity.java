/*
 * Base activity for the app's screens: on creation it points the hardware volume keys at the music
 * stream, so they change playback volume instead of the ringer, and key-up events pass straight to
 * the parent.
 */
package com.wellevel.generic.app;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
    private static final String DEBUG_LOG_TAG = "FragmentActivity";
    private static final boolean DEBUG_LOG_FOCUSED_VIEW = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
