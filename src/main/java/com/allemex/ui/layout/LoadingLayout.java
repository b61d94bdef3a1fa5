package com.allemex.ui.layout;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solbetec.playercorelib.R;
import com.allemex.ui.util.AnimationListener;
import com.allemex.ui.util.BitmapCache;
import com.allemex.ui.widget.AnimatedPNGField;

/**
 * 		This layout is used as start phase when app is loaded
 *		It creates two part animation with TranslateAnimation class
 */
public class LoadingLayout extends RelativeLayout
{
	private Context mContext;					// application UI context	
	private ImageView mLeft;					// left part of start page
	private ImageView mRight;					// right part of start page
	/**
	 * Removed in leavingAnimation while the two halves are still sliding out.
	 */
	private AnimatedPNGField mSpinner;			// threobber during the loading
	private AnimationListener mAnimationListener;	// animation listenr used to repaint UI after full animation
	
	// screen dimensions
	final int SCREEN_WIDTH;
	final int SCREEN_HEIGHT;

	// maximum display width
	private static final int MAX_DISPLAY_WIDTH = 320;
	// maximum display height
	private static final int MAX_DISPLAY_HEIGHT = 480;
	
	// animation display duration
	static final long ANIMATION_TIME = 1000;

	/**
	 * create new instance
	 * @param context - application UI context
	 */
	public LoadingLayout(Context context)
	{
		super(context);
		mContext = context;

		// check screen dimensions (device can open screen in landscape or portrait orientation)
		int displayWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int displayHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		
		// get actual screen height and width (in portrait orientation)
		SCREEN_WIDTH = (displayWidth <= displayHeight) ? displayWidth : displayHeight;
		SCREEN_HEIGHT = (displayWidth > displayHeight) ? displayWidth : displayHeight;
		
		// set layout parameters
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setBackgroundResource(R.drawable.background);
		
		initElements();
	}

	/**
	 * set listener for animation to know when the animation is complete (and then repaint the UI)
	 * @param animationListener - AnimationListener use to repaint UI after animation
	 */
	public void setAnimationListener(AnimationListener animationListener) 
	{
		this.mAnimationListener = animationListener;
	}

	/**
	 * initialize elements (left part, right part and spinner)
	 */
	private void initElements() 
	{
		// define left layout (TRUE ony when phone in portrait mode)
		mLeft = new ImageView(mContext);	
		mLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mLeft.setImageResource(R.drawable.loading_left);
		
		// Each half is half the portrait width. For example, width 480 gives two 240 px images,
		// one pinned left and one pinned right.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SCREEN_WIDTH/2, SCREEN_HEIGHT); 
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(mLeft, layoutParams);

		// define right layout (TRUE ony when phone in portrait mode)
		mRight = new ImageView(mContext);		
		mRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mRight.setImageResource(R.drawable.loading_right);
		
		layoutParams = new RelativeLayout.LayoutParams(SCREEN_WIDTH/2, SCREEN_HEIGHT); 
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mRight, layoutParams);

		addSpinner();
	}

	/**
	 * add threobber
	 */
	public void addSpinner()
	{
		// Spans the full width and is centred over the seam between the two halves.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SCREEN_WIDTH, LayoutParams.WRAP_CONTENT); 
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mSpinner = new AnimatedPNGField(mContext, BitmapCache.getLoadingPNG(mContext));
		addView(mSpinner, layoutParams);
	}


	private Animation rightToOutAnimation()
	{
		// Slides the right half by its own width (SCREEN_WIDTH/2) to the right, off screen.
		Animation outtoRight = new TranslateAnimation(
				0f, 					// fromXDelta
				SCREEN_WIDTH/2, 		// toXDelta
				0f, 					// fromYDelta
				0f);					// toYDelta

		outtoRight.setDuration(ANIMATION_TIME);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	private Animation leftToOutAnimation()
	{
		// The left half moves by the negative of its width, so the two halves open like doors.
		Animation inFromLeft = new TranslateAnimation(
				0f,		 				// fromXDelta
				-SCREEN_WIDTH/2, 		// toXDelta
				0f, 					// fromYDelta
				0f);					// toYDelta

		// Both halves share ANIMATION_TIME, so they finish together; only this one reports the
		// end.
		inFromLeft.setDuration(ANIMATION_TIME);
		inFromLeft.setInterpolator(new AccelerateInterpolator());

		inFromLeft.setAnimationListener(new android.view.animation.Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart (Animation animation) {}

			@Override
			public void onAnimationRepeat (Animation animation) {}

			@Override
			public void onAnimationEnd (Animation animation)
			{ 
				// The listener is optional; without one the animation ends silently.
				if(mAnimationListener != null) mAnimationListener.animationIsDone(); 
			}
		});

		return inFromLeft;
	}

	/***************************************************
	 * Public actions - animations
	 ***************************************************/
	
	/**
	 * slide both sides out and remove the spinner
	 */
	public void leavingAnimation() 
	{
		// Both animations start together. The listener set on the left one signals completion for
		// both.
		mLeft.startAnimation(leftToOutAnimation());
		mRight.startAnimation(rightToOutAnimation());
		removeView(mSpinner);
	}

}
