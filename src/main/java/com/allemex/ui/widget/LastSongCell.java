/*
 * Builds one history row for a song that has already played. A time column sits on the left, then
 * the title, the artist and, when present, the album, with a share button pinned to the right.
 * Everything is built once in the constructor from the given LastSong, using the text color held
 * by the AppHandler singleton and the cell_bg background.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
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
import com.allemex.util.StringUtil;

import java.util.Locale;

public class LastSongCell extends LinearLayout {
	private Context mContext;
	private LastSong mLastSong;
	
	public LastSongCell(Context context, LastSong lastSong) {
		super(context);
		mContext = context;
		mLastSong = lastSong;
		
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.cell_bg);
		setPadding(0, 0, 8, 0);
		initElements();
	}
	
	private void initElements() {
		
		AppHandler appHandler = AppHandler.getInstance();
		int TEXT_COLOR = appHandler.getTextColor();
		
		LinearLayout songLayout = new LinearLayout(mContext);
		songLayout.setOrientation(HORIZONTAL);
		LinearLayout timeLayout = new LinearLayout(mContext);
		timeLayout.setOrientation(HORIZONTAL);
		timeLayout.setPadding(5, 0, 15, 5);
		
		TextView time = new TextView(mContext);
		// StringUtil turns the song's timestamp into display text; this is the only place the
		// timestamp is used.
		time.setText(StringUtil.convertTimeStampToDateFormattedInHourMinute(mLastSong.getTimeStamp()));
		time.setTypeface(Typeface.DEFAULT);
		time.setTextSize(11L);
		time.setTextColor(TEXT_COLOR);
		
		timeLayout.addView(time);
				
		
		LinearLayout songInfo = new LinearLayout(mContext);
		songInfo.setOrientation(VERTICAL);
		TextView artistName = new TextView(mContext);
		artistName.setText(mLastSong.getArtisteName());
		artistName.setTypeface(Typeface.DEFAULT_BOLD);
		artistName.setTextSize(14L);
		artistName.setTextColor(TEXT_COLOR);
		
		TextView songName = new TextView(mContext);
		songName.setText(mLastSong.getSongTitle());
		songName.setTypeface(Typeface.DEFAULT);
		songName.setTextSize(13L);
		songName.setTextColor(TEXT_COLOR);
		
		TextView albumName = new TextView(mContext);
		// A null or empty album leaves this view without text, and the same check below keeps it
		// out of the layout.
		if(mLastSong.getAlbumName() != null && mLastSong.getAlbumName().length() > 0) {
			albumName.setText(mLastSong.getAlbumName());
		}
		albumName.setTypeface(Typeface.DEFAULT);
		albumName.setTextSize(13L);
		albumName.setTextColor(TEXT_COLOR);
		
		songInfo.addView(songName);
		songInfo.addView(artistName);
		if(mLastSong.getAlbumName() != null && mLastSong.getAlbumName().length() > 0) {
			songInfo.addView(albumName);
		}
		
		songLayout.addView(timeLayout);
		songLayout.addView(songInfo);
		
		Button shareButton = new Button(mContext) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				int eventAction = event.getAction();
				if (eventAction == MotionEvent.ACTION_DOWN) {
					// This runs on the press, not the release, and then hands the event to the
					// Button so normal touch handling continues.
					LayoutUtil.runShareSongDialog(LastSongCell.this.mContext, mLastSong);
				}
				return super.onTouchEvent(event);
			}
		};

		// 72 px for a default locale whose language is "es", 64 px otherwise.
		int buttonWidth = Locale.getDefault().getLanguage().equals("es") ? 72 : 64;
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
		shareButton.setPadding(2, 2, 2, 2);
		shareButton.setText(ResourceBundleSupport.getResourceString(R.string.SHARE_SONG));
		
		// Passed with the button to addView, these params replace the LinearLayout params set
		// above; the height is fixed at 35 px.
		RelativeLayout.LayoutParams shareLayoutParams = new  RelativeLayout.LayoutParams(buttonWidth, 35);
		shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		

		// The song column is 100 px narrower than the screen width, so the right-aligned share
		// button, 64 or 72 px wide, does not cover it.
		RelativeLayout.LayoutParams songLayoutParams = new  RelativeLayout.LayoutParams(Resource.WIDTH - 100,LayoutParams.WRAP_CONTENT);
		songLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout main = new RelativeLayout(mContext);
		main.setPadding(0, 0, 0, 3);
		main.addView(songLayout, songLayoutParams);
		// Without a title the row still shows the time, artist and album, but it offers no share
		// button.
		if( mLastSong.getSongTitle() != null ) {
			main.addView(shareButton, shareLayoutParams);
		}
		
		this.addView(main);
	}
}
