/*
 * Callback receiving each public player state change as old and new STATE_* values.
 */
package com.wellevel.media;

public interface IMediaPlayerListener {
    public void onMediaPlayerStateChanged(int oldState, int newState);
}
