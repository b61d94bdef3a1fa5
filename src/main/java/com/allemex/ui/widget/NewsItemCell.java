/*
 * Renders one RSS news item as a tappable cell. It shows the publish date and a one-line title,
 * then a block holding either the creator line or the description, with an optional rounded
 * thumbnail on the right. HTML in the title, creator and description is reduced to plain text
 * before display. The cell is built once in the constructor. Releasing a touch anywhere on it asks
 * the AppHandler singleton to open the item's link.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.domain.RssFeedsItem;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.BitmapCache;

import java.text.DateFormat;
import java.util.Calendar;

public class NewsItemCell extends LinearLayout {
	 private final int IMAGE_WIDTH = 90; 
     private final int IMAGE_HEIGHT = 60;
     
	private Context mContext;
	private RssFeedsItem mNewsItem;
	
	public NewsItemCell(Context context, RssFeedsItem newsItem) {
		super(context);
			
		mContext = context;
		mNewsItem = newsItem;

		setOrientation(VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);

		// An item without a title gets an empty cell with no background, because the background is
		// set inside initElements.
		if(newsItem.getTitle() != null ) {
			initElements();
		}
	}
	
	private void initElements() {
		AppHandler appHandler = AppHandler.getInstance();
		int TEXT_COLOR = appHandler.getTextColor();
		setBackgroundResource(R.drawable.cell_bg);
		
		LinearLayout newsItemLayout = new LinearLayout(mContext);
		newsItemLayout.setOrientation(VERTICAL);
		newsItemLayout.setPadding(5, 2, 8, 5);
		
		// The timestamp is read as epoch milliseconds and shown in the default locale's date-time
		// format.
		long timestamp = mNewsItem.getTimestamp();
		Calendar calendar =  Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		DateFormat df = DateFormat.getDateTimeInstance();
		String dateTimeStr = df.format(calendar.getTime());
		
		TextView dateTextView = new TextView(mContext);
		dateTextView.setText(dateTimeStr);
		dateTextView.setTextSize(12L);
		dateTextView.setTextColor(TEXT_COLOR);
		
		TextView title = new TextView(mContext);
		title.setText(Html.fromHtml(mNewsItem.getTitle()).toString());
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextSize(17L);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(TEXT_COLOR);
		
		// MAIN
		RelativeLayout newsMain = new RelativeLayout(mContext);
		TextViewMultilineEllipse creator = new TextViewMultilineEllipse(mContext);
		// The creator view is added below only when the creator is non-empty.
		creator.setText(Html.fromHtml("By " + mNewsItem.getCreator()).toString());
		creator.setPadding(0, 0, 0, 3);
		creator.setTextSize(15);
		creator.setMaxLines(4);
		creator.setEllipsis("...");
		creator.setTextColor(TEXT_COLOR);
		// The text column's width is the screen width minus the 90 px image slot and 15 px more,
		// so a 320 px screen leaves 215 px.
		RelativeLayout.LayoutParams introLayout = new  RelativeLayout.LayoutParams(Resource.WIDTH - IMAGE_WIDTH - 15, LayoutParams.WRAP_CONTENT);
		introLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if(mNewsItem.getThumbnailImage() != null) {
			// The thumbnail is scaled to 84 by 60 px and then given rounded corners; its layout
			// params use the same size.
			Bitmap bmp= BitmapCache.getRoundedCornerBitmap(BitmapCache.resizeBitmap(mNewsItem.getThumbnailImage(), IMAGE_WIDTH - 6, IMAGE_HEIGHT));
        	
	        ImageView image = new ImageView(mContext);
	        image.setImageBitmap(bmp);
	        image.setAdjustViewBounds(true);
	        image.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_WIDTH - 6, IMAGE_HEIGHT));
	        RelativeLayout.LayoutParams imageLayout = new  RelativeLayout.LayoutParams(IMAGE_WIDTH - 6,IMAGE_HEIGHT);
	        imageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			newsMain.addView(image, imageLayout);
		}
		TextViewMultilineEllipse desc = new TextViewMultilineEllipse(mContext);
		if(mNewsItem.getDescription() != null && mNewsItem.getDescription().length() > 0) {
			desc.setText(Html.fromHtml(mNewsItem.getDescription()).toString());
			desc.setPadding(0, 0, 0, 5);
			desc.setTextSize(11);
			// The line limit depends on the thumbnail URL rather than the loaded image: 2 lines
			// without a URL, 4 with one.
			if(mNewsItem.getThumbnailUrl() == null) {
				desc.setMaxLines(2);
			} else {
				desc.setMaxLines(4);
			}
			desc.setEllipsis("...");
			desc.setTextColor(TEXT_COLOR);
		}

		// Only one text block is shown: the creator when it is non-empty, otherwise the
		// description when it is non-empty, otherwise neither.
		if(mNewsItem.getCreator() != null && mNewsItem.getCreator().length() > 0) {
			newsMain.addView(creator, introLayout);
		} else if(mNewsItem.getDescription() != null && mNewsItem.getDescription().length() > 0 ) {
			newsMain.addView(desc, introLayout);
		}
		
		newsItemLayout.addView(dateTextView);
		newsItemLayout.addView(title);
		newsItemLayout.addView(newsMain);
		addView(newsItemLayout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = true;
		int eventAction = event.getAction();
		// ACTION_UP is consumed here without calling super. Every other action goes to the default
		// handling, which accepts the press because the cell is clickable.
		if (eventAction == MotionEvent.ACTION_UP) {
			AppHandler appHandler = AppHandler.getInstance();
			appHandler.requestWebConnection(mNewsItem.getLink());
		} else {
			returnValue = super.onTouchEvent(event);
		}
		return returnValue;
	}
}
