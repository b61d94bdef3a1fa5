/*
 * Builds one row for the song now playing: the title above the artist on the left, with a share
 * button pinned to the right, inside nested layouts. All content comes from the LastSong given to
 * the constructor and is built once. When the title is null the row stays empty. Text color is
 * read from the AppHandler singleton at construction.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.domain.LastSong;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.LayoutUtil;
import com.allemex.util.ResourceBundleSupport;

import java.util.Locale;

public class CurrentSongCell extends LinearLayout {
	private Context mContext;
	private LastSong mLastSong;
	private int mTextColor;

	public CurrentSongCell(Context context, LastSong lastSong) {
		super(context);
		mContext = context;
		mLastSong = lastSong;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(10, 0, 10, 0);
		
		AppHandler appHandler = AppHandler.getInstance();
		mTextColor = appHandler.getTextColor();
		
		initElements();
	}
	
	private void initElements() {
		// A null title skips everything and leaves a transparent, padded row with no children.
		if( mLastSong.getSongTitle() != null ) {
			LinearLayout mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(HORIZONTAL);
			mainLayout.setMinimumWidth(Resource.WIDTH);
			mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			LinearLayout songLayout= new LinearLayout(mContext);
			songLayout.setOrientation(VERTICAL);
			RelativeLayout.LayoutParams songLayoutParams = new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			songLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			RelativeLayout info = new RelativeLayout(mContext);
			info.setPadding(5, 0, 0, 0);

			LinearLayout songInfo = new LinearLayout(mContext);
			songInfo.setOrientation(VERTICAL);
			// The text column is 100 px narrower than the screen width, which leaves room for the
			// right-aligned share button of 64 or 72 px.
			RelativeLayout.LayoutParams songInfoLayoutParams = new  RelativeLayout.LayoutParams(Resource.WIDTH - 100,LayoutParams.WRAP_CONTENT);
			songInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			TextView artistName = new TextView(mContext);
			artistName.setText(mLastSong.getArtisteName());
			artistName.setTypeface(Typeface.DEFAULT_BOLD);
			artistName.setTextSize(16L);
			artistName.setTextColor(mTextColor);
			
			TextView songName = new TextView(mContext);
			songName.setText(mLastSong.getSongTitle());
			songName.setTypeface(Typeface.DEFAULT);
			songName.setTextSize(15L);
			songName.setTextColor(mTextColor);
			
			// Because of this order, the title sits above the artist name.
			songInfo.addView(songName);
			songInfo.addView(artistName);
			
			Button shareButton = new Button(mContext) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					int eventAction = event.getAction();
					if (eventAction == MotionEvent.ACTION_DOWN) {
						// The dialog opens on the press itself rather than on release; the event
						// is still passed to the Button so its normal touch handling runs.
						LayoutUtil.runShareSongDialog(CurrentSongCell.this.mContext, mLastSong);
					}
					return super.onTouchEvent(event);
				}
			};

			// The width is 72 px when the default locale's language is "es" and 64 px otherwise;
			// the same value sizes both sets of layout params below.
			int buttonWidth = Locale.getDefault().getLanguage().equals("es") ? 72 : 64;
			shareButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
			shareButton.setPadding(2, 2, 2, 2);
			shareButton.setText(ResourceBundleSupport.getResourceString(R.string.SHARE_SONG));
			
			// These RelativeLayout params are passed to addView below and replace the LinearLayout
			// params set on the button above; the height is fixed at 35 px.
			RelativeLayout.LayoutParams shareLayoutParams = new  RelativeLayout.LayoutParams(buttonWidth, 35);
			shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			info.addView(songInfo, songInfoLayoutParams);
			info.addView(shareButton, shareLayoutParams);
			
			songLayout.addView(info);
			mainLayout.addView(songLayout, songLayoutParams);
			this.addView(mainLayout);
		}
	}
}
