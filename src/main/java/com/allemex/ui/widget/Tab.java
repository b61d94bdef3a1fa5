/*
 * Draws one rounded-top tab button for TabHostProvider and reports presses back to it. Its size
 * comes from the host's static TAB_WIDTH and TAB_HEIGHT, which must be set before a tab is built.
 * Its colour comes from a selected flag that the host sets and then applies by calling
 * repaintBackgroundDrawable.
 */
package com.allemex.ui.widget;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.allemex.ui.util.AppHandler;

import java.util.Locale;

public class Tab extends Button {
	private int				                mId;
	private boolean				            mSelected;
	private TabHostProvider					mTabHostProvider;
	
	/**
	 * Constructor.
	 * 
	 * @param id The id of the tab
	 */
	public Tab(TabHostProvider tabHostProvider, String tabString, int id) {
		super(tabHostProvider.getContext());
		mTabHostProvider = tabHostProvider;
		mId = id;
		setId(id);
		setText(tabString);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(TabHostProvider.TAB_WIDTH, TabHostProvider.TAB_HEIGHT);
		setLayoutParams(lp);
		mSelected = false;
		setPadding(2, 2, 2, 2);
		setTextColor(AppHandler.getInstance().getTextColor());
		// Only the Last10Songs tab in a Spanish locale gets the smaller text size; every other tab
		// uses 11.
		boolean isSpanish     = Locale.getDefault().getLanguage().compareTo("es") == 0;
		boolean isLast10Songs = id == TabHostProvider.LAST10SONGS_ID;
		boolean aSpanishLast10SongsTab = isLast10Songs & isSpanish; 
		if (aSpanishLast10SongsTab) {
			setTextSize(10);
		} else {
			setTextSize(11);
		}
		
		setBackgroundDrawable(getTabDrawable());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	  int action = event.getAction();
	  
	  // On finger-down the host first reselects this tab and then notifies its listener; the event
	  // still goes to Button so pressed state and clicks behave normally.
	  if (action == MotionEvent.ACTION_DOWN) {
	      mTabHostProvider.repaint(mId);
	      mTabHostProvider.tabBeenTouched(mId);
	  }
	  
	   return super.onTouchEvent(event);
	}
	
	private ShapeDrawable getTabDrawable() {
		// Only the top corners are rounded
		float[] radius = new float[] {8, 8, 8, 8, 0, 0, 0, 0};
		ShapeDrawable ret  = new ShapeDrawable(new RoundRectShape(radius, null, null));
		// The colour is fixed when the drawable is made, so changing mSelected shows nothing until
		// repaintBackgroundDrawable runs.
		ret.getPaint().setColor(mSelected ? AppHandler.getInstance().getTabSelectedColor() : AppHandler.getInstance().getTabNonSelectedColor());
		return ret;
	}

	protected void repaintBackgroundDrawable() {
		setBackgroundDrawable(getTabDrawable());
	}
	
	protected void setIsSelected(boolean select) {
		mSelected = select;
	}
}
