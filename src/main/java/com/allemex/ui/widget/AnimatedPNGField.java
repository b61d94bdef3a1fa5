/*
 * Shows a looping frame animation in an ImageView. A background thread advances a shared frame
 * index every 200 ms and asks for a redraw from off the UI thread. onDraw paints only the bitmap
 * at that index, placed at the view's left and top padding. The thread starts as soon as the view
 * is built and runs until the view is detached or 1,000,000 full loops have passed.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.allemex.data.resource.Resource;

public final class AnimatedPNGField extends ImageView {
	private AnimatorThread mAnimatorThread;
	private Bitmap[] mImages;
	private int mCurrentFrame;
	
	public AnimatedPNGField(Context context, Bitmap[] pngsList) {
		super(context);
			setImageBitmap(pngsList[0]);
			setAdjustViewBounds(true);
			// mImages must be set before the thread is built, because the thread's constructor
			// reads its length; the array also needs at least one bitmap, since index 0 is read
			// above.
			mImages = pngsList;
			mAnimatorThread = new AnimatorThread(this);
			mAnimatorThread.start();
			// Left and right padding are half the width minus 25, so a width of 320 puts the frame
			// 135 px from the left; top padding is two thirds of the height minus 10.
			this.setPadding(Resource.WIDTH/2 - 25, Resource.HEIGHT*2/3 - 10, Resource.WIDTH/2 - 25, Resource.HEIGHT*2/3 - 30);
	}

	 @Override 
     protected void onDraw(Canvas canvas) { 
         doDraw(canvas);
     }
	 
	 @Override 
	 protected void onDetachedFromWindow() { 
	         mAnimatorThread.stopThread(); 
	         super.onDetachedFromWindow(); 
	 }

	 private synchronized void doDraw(Canvas canvas) {
	        canvas.drawBitmap(mImages[mCurrentFrame], getPaddingLeft(), getPaddingTop(), new Paint());
	    }
	 
	private class AnimatorThread extends Thread { 
		 
        private volatile boolean _keepGoing;
        private int _frameDelay;
        private int _loopCount;
        private int _totalLoops;
        private int _totalFrames;
 
        
        public AnimatorThread(AnimatedPNGField theField) { 
        	_keepGoing = true;
        	_frameDelay = 20;
        	_totalFrames = mImages.length;
        	_totalLoops = 1000000;
        } 
 
        public synchronized void stopThread() 
        { 
                _keepGoing = false; 
        } 
 
        public void run() { 
                while(_keepGoing) { 
                        postInvalidate(); 
                        try {
							// A delay of 20 times 10 gives 200 ms between frames.
							sleep(_frameDelay * 10);
						} catch (InterruptedException e) { } 
                        // Wraps in one write, so a draw never sees an index past the last frame.
                        mCurrentFrame = (mCurrentFrame + 1) % _totalFrames;
                        if (mCurrentFrame == 0) {
                                _loopCount++;
                                if(_loopCount == _totalLoops) { 
                                        _keepGoing = false; 
                                } 
                        } 
                } 
        } 
	} 

}
