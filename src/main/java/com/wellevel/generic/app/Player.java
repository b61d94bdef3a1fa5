/*
 * Activity whose only content is a PlayerFragment placed in the window's content area. The
 * fragment inflates the player layout and keeps references to its root view and to its
 * VolumeSeekBar, which reads and sets the music-stream volume on its own, so nothing more is wired
 * here.
 */
package com.wellevel.generic.app;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellevel.generic.R;
import com.wellevel.generic.widget.VolumeSeekBar;

public class Player extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // When the activity is recreated, the fragment manager restores the earlier fragment into
        // android.R.id.content, so a new one is added only when that slot is empty; otherwise two
        // players would stack.
        final FragmentManager fm = getSupportFragmentManager();
        // Create the player fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
            final PlayerFragment list = new PlayerFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    public static class PlayerFragment extends Fragment {
        View mPLayerView;
        VolumeSeekBar mVolumeSeekBar;

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            mPLayerView = inflater.inflate(R.layout.player, container, false);
            mVolumeSeekBar = (VolumeSeekBar) mPLayerView.findViewById(R.id.player_play_volume_volumeSeekBar);
            return mPLayerView;
        }
    }

}
