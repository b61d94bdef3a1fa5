/*
 * Builds the player bar: a narrow spacer, a play/stop image, and a column with a volume slider
 * above a status line. The image's view id records which action a tap takes.
 * onMediaPlayerStateChanged is called by the radio's media player as a listener and swaps the
 * icon, id and status text to match the player's state. A tap on play while the radio still plays
 * stops it first and sets a flag, so the restart happens when the stopped state arrives. Attaching
 * to a window registers the listener and replays the current state; detaching removes it.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.media.RadioPlayer;
import com.allemex.ui.container.MainContainerCommon;
import com.allemex.util.ResourceBundleSupport;
import com.wellevel.generic.widget.VolumeSeekBar;
import com.wellevel.media.IMediaPlayer;
import com.wellevel.media.IMediaPlayerListener;

public class PlayerControl extends LinearLayout implements IMediaPlayerListener{
	/**
	 * The bar height in px; it also sets the square image slot and the spacer height.
	 */
	public static final int CONTROL_HEIGHT = 92; 
	private static final int PLAY_ID = 21; 
	private static final int STOP_ID = 22;
	private static final int SLIDER_WIDTH = 196;
	private static final int SLIDER_HEIGHT = 22;
	private static final int VOLUME_BAT_HORIZONTAL_PADDING = 17;
	private Context mContext;
	private TextView mTextView; 
	private VolumeSeekBar mVolumeSeekBar;
	private ImageView mImageView;
	private MainContainerCommon mMainContainer;
	/**
	 * Set by a play tap while the radio still plays; the next STATE_STOPPED clears it and acts on
	 * it.
	 */
	private boolean mStartPlayerWhenStopReceived = false;
	
	public PlayerControl(Context context, MainContainerCommon mainContainer) {
		super(context);
		mContext = context;
		mVolumeSeekBar = new VolumeSeekBar(context);
		mVolumeSeekBar.setProgressDrawable(context.getResources().getDrawable(R.layout.volume_slider_bg));
		mVolumeSeekBar.setThumb(context.getResources().getDrawable(R.drawable.sliderbutton));  

		mMainContainer = mainContainer;

		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.playercontrolbg);

		LayoutParams layoutParams = new LayoutParams(Resource.WIDTH, CONTROL_HEIGHT);
		setLayoutParams(layoutParams);
		
		initElements();	
		
		RadioPlayer radioPlayer = RadioPlayer.getPlayer();
		// Registers for state changes at once; attaching and detaching keep it up to date.
		radioPlayer.getMediaPlayer().addListener( this );
	}

	private void initElements() {
		LinearLayout spacerLayout = new LinearLayout(mContext);
		spacerLayout.setOrientation(VERTICAL);
		spacerLayout.setLayoutParams(new LinearLayout.LayoutParams(5, CONTROL_HEIGHT));
		
		TextView spacer = new TextView(mContext);
		
		spacerLayout.addView(spacer);
		
		LinearLayout imageViewLayout = new LinearLayout(mContext);
		imageViewLayout.setOrientation(HORIZONTAL);
		imageViewLayout.setLayoutParams(new LinearLayout.LayoutParams(CONTROL_HEIGHT, CONTROL_HEIGHT));
		
		
		mImageView = new ImageView(mContext) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The default handling runs first, but every event is consumed by returning true,
				// and only ACTION_DOWN acts.
				super.onTouchEvent(event);
				int eventAction = event.getAction();

				if (eventAction == MotionEvent.ACTION_DOWN) {
					// STOP_ID means the icon shows stop, so the tap stops playback; any other id
					// is treated as play.
					if(mImageView.getId() == STOP_ID) {
						mMainContainer.stopPlayer();
					} else {
						RadioPlayer radioPlayer = RadioPlayer.getPlayer();
						if(radioPlayer.isRadioPlaying()) {
							//The radio is still playing: stop it and start the player again when the stopped state is received
							mStartPlayerWhenStopReceived = true;
							mMainContainer.stopPlayer();
						} else {
							mMainContainer.startPlayer();
						}
					}	
					invalidate();
				}
				return true; 
			}
		};

		// The starting icon and id come from whether the radio is playing right now; later changes
		// arrive through the listener.
		RadioPlayer radioPlayer = RadioPlayer.getPlayer();
		if(radioPlayer.isRadioPlaying()) {
			mImageView.setImageResource(R.drawable.stop);
			mImageView.setId(STOP_ID);
		} else {
			mImageView.setImageResource(R.drawable.play);
			mImageView.setId(PLAY_ID);
		}
		
		mImageView.setAdjustViewBounds(true);
		mImageView.setFocusableInTouchMode(true);
		mImageView.setPadding(15, 13, 0, 13);
		
		imageViewLayout.addView(mImageView);

		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(VERTICAL);

		mTextView = new TextView(mContext);
		mTextView.setText("");
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(8L);
		mTextView.setGravity(Gravity.CENTER);
		
		LinearLayout sliderLayout = new LinearLayout(mContext);
		sliderLayout.setOrientation(VERTICAL);
		sliderLayout.setMinimumHeight(26);
		mVolumeSeekBar.setLayoutParams(new LinearLayout.LayoutParams(SLIDER_WIDTH, SLIDER_HEIGHT));

		sliderLayout.setPadding(0, 16, 0, 19);
		// On screens taller than 480 px the 196 px slider is inset by 17 px on each side; on
		// smaller screens, by 6 px.
		if (Resource.HEIGHT > 480) {
			mVolumeSeekBar.setPadding(VOLUME_BAT_HORIZONTAL_PADDING, 0, VOLUME_BAT_HORIZONTAL_PADDING, 0);
		} else {
			mVolumeSeekBar.setPadding(6, 0, 6, 0);
		}
		
		sliderLayout.addView(mVolumeSeekBar);
		mainLayout.addView(sliderLayout); 
		mainLayout.addView(mTextView);
		addView(spacerLayout);
		addView(imageViewLayout);
		addView(mainLayout);
	}

	/**
	 * Listens to the player only while shown, so a discarded bar is let go; on showing again it
	 * catches up with the player's current state.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IMediaPlayer mediaPlayer = RadioPlayer.getPlayer().getMediaPlayer();
		mediaPlayer.addListener(this);
		// Passing the current state as both previous and new makes the bar update as if it had
		// just changed, so a stopped player with a pending restart is started here.
		onMediaPlayerStateChanged(mediaPlayer.getState(), mediaPlayer.getState());
	}

	@Override
	protected void onDetachedFromWindow() {
		RadioPlayer.getPlayer().getMediaPlayer().removeListener(this);
		super.onDetachedFromWindow();
	}

	public void onMediaPlayerStateChanged(int previousState, int newState) {
		switch( newState ) {
			// Any other state only triggers a redraw.
			case IMediaPlayer.STATE_BUFFERING : // connecting
				// Buffering shows the localized connecting text and the stop icon, so a tap while
				// connecting stops the player.
				mTextView.setText(ResourceBundleSupport.getResourceString(R.string.LOCAL_CONNECTING));
				mImageView.setImageResource(R.drawable.stop);
				mImageView.setId(STOP_ID);
				break;
			case IMediaPlayer.STATE_PLAYING :
				mTextView.setText("");
				mImageView.setImageResource(R.drawable.stop);
				mImageView.setId(STOP_ID);
				break;
			case IMediaPlayer.STATE_STOPPED :
				
				// The flag turns this stop into a restart and leaves the icon and text untouched;
				// if the player then reports buffering or playing, those cases set them.
				if( mStartPlayerWhenStopReceived ) {
					mStartPlayerWhenStopReceived = false;
			       	mMainContainer.startPlayer();
				} else {
					mTextView.setText("");
					mImageView.setImageResource(R.drawable.play);
					mImageView.setId(PLAY_ID);
				}
				break;
		}
		invalidate();
	}
}
