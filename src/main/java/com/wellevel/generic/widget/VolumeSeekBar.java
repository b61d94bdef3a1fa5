/*
 * Seek bar that mirrors and sets the music-stream volume. init scales the bar to the stream's
 * maximum, reads the current volume and starts a Timer given a 200 ms period and a callback that
 * re-reads it, so changes made elsewhere show on the bar; the timer is stopped while the window is
 * hidden. Dragging writes the value to the stream, and D-pad keys move the bar only once the
 * center key has switched key mode on.
 */
package com.wellevel.generic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.wellevel.util.Timer;

public class VolumeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int TIMER_PERIOD_MS = 200;
    private static final int NB_VOLUME_KEY_STEPS = 7;

    private AudioManager mAudioManager;
    private boolean mKeysEnabled = false;
    private int mVolumeKeyStep;
    private Timer mTimer;

    public VolumeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VolumeSeekBar(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    private void init(Context context) {
        // Layout editors have no audio service, so setup is skipped in edit mode and mTimer and
        // mAudioManager stay null; later uses either check edit mode too or come through the
        // listener set only here.
        if (!isInEditMode()) {
            mTimer = new Timer(TIMER_PERIOD_MS, new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            });

            // Init the AudioManager
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Set the max volume of the seekbar
            final int deviceAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            setMax(deviceAudioMax);

            // Set the increment steps.
            mVolumeKeyStep = deviceAudioMax / NB_VOLUME_KEY_STEPS;
            setKeyProgressIncrement(mVolumeKeyStep);

            // Update progress according to the actual volume.
            updateProgress();

            // Warn us each time a change occurs on the seekbar progress.
            setOnSeekBarChangeListener(this);

            mTimer.start();
        }
    }

    private void updateProgress() {
        if (!isInEditMode()) {
            final int actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (actualVolume != getProgress()) {
                setProgress(actualVolume);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!isInEditMode()) {
            if (visibility == View.VISIBLE) {
                mTimer.start();
                updateProgress();
            } else {
                mTimer.stop();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Polling calls setProgress, which reports fromUser as false, so only touch or key moves
        // reach the stream and polling never writes back what it just read.
        if (fromUser) {
            if (progress != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            mKeysEnabled = !mKeysEnabled;
            handled = true;
        } else if (mKeysEnabled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (mKeysEnabled) {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Any focus change turns key mode off, so the bar starts in navigation mode each time it
        // gains focus.
        mKeysEnabled = false;
    }
}
