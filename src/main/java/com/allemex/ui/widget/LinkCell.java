/*
 * Shows a bold, centered text label on the cell background as a tappable row. When a touch is
 * released on it, the row asks the AppHandler singleton for a web connection to the URL given at
 * construction.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.ui.util.AppHandler;

public class LinkCell extends LinearLayout {
	private String mLinkUrl;
	
	public LinkCell(Context context, String label, String linkUrl) {
		super(context);
		setOrientation(HORIZONTAL);
		setPadding(0, 0, 8, 0);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Being clickable makes the default touch handling accept the press, and that is what lets
		// the later ACTION_UP reach onTouchEvent.
		setClickable(true);
		mLinkUrl = linkUrl;
		
		LinearLayout link = new LinearLayout(context);
		link.setOrientation(HORIZONTAL);
		
		TextView linklabel = new TextView(context);
		linklabel.setBackgroundResource(R.drawable.cell_bg);
		// The two flags add up to Gravity.CENTER.
		linklabel.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		linklabel.setText(label);
		linklabel.setTextColor(AppHandler.getInstance().getTextColor());
		linklabel.setTypeface(Typeface.DEFAULT_BOLD);
		linklabel.setTextSize(17L);
		link.addView(linklabel);
		
		addView(link);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		if (eventAction == MotionEvent.ACTION_UP) {
			AppHandler appHandler = AppHandler.getInstance();
			appHandler.requestWebConnection(mLinkUrl);
		}
		return super.onTouchEvent(event);
	}
}
