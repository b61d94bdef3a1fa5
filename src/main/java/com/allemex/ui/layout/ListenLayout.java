package com.allemex.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.allemex.domain.LastSong;
import com.allemex.media.RadioPlayer;
import com.allemex.ui.widget.CurrentSongCell;
import com.wellevel.media.IMediaPlayer;
import com.wellevel.media.IMediaPlayerListener;

/**
 *        This is Listen layout, used to display the current song 
 * of the radio station.
 */
public class ListenLayout extends LinearLayout implements IMediaPlayerListener
{
	private LastSong mLastSong;
	private CurrentSongCell mCurrentSongCell;
	/**
	 * Static, so the same padding applies to every instance.
	 */
	private static int mBottomPadding = 20;
	private static int mTopPadding = 40;
	
	/**
	 * create new instance and initialize layout elements
	 */
	public ListenLayout(Context context, LastSong currentSong) 
	{
		super(context);
		// Registers this layout with the shared player and never removes it, so the player keeps a
		// reference to this layout.
		RadioPlayer.getPlayer().getMediaPlayer().addListener(this);
		mLastSong = currentSong;
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, mTopPadding, 0, mBottomPadding);
		
		// With a null song the layout stays empty, and later state changes do nothing because
		// mLastSong is null.
		if(currentSong != null)
		{
			/*
			 * Remove a previously added current song view.
			 */
			if(mCurrentSongCell != null) removeView(mCurrentSongCell);
			
			mCurrentSongCell = new CurrentSongCell(context, currentSong);
			/*
			 *   Hide current song view when the player is stopped or in error.
			 */
			int mpState = RadioPlayer.getPlayer().getMediaPlayer().getState();
			// Then the cell is kept in the layout but made invisible, so it
			// holds its space.
			if(mpState == IMediaPlayer.STATE_STOPPED || mpState == IMediaPlayer.STATE_ERROR) mCurrentSongCell.setVisibility(View.INVISIBLE);
			addView(mCurrentSongCell);
		}
	}
	
	@Override
	public void onMediaPlayerStateChanged (int previousState, int newState) 
	{
		/*
		 * When the player stops, remove the current song view and clear last song.
		 */
		if(newState == IMediaPlayer.STATE_STOPPED && mLastSong != null)
		{
			removeView(mCurrentSongCell);
			mLastSong = null;
			invalidate();
		}
		
	}
}
