package com.allemex.ui.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allemex.domain.RssFeedsItem;
import com.allemex.ui.widget.NewsItemCell;

import java.util.Vector;

/**
 *         This layout is used to display UI layout with News and Launishes
 */
public class NewsLayout extends LinearLayout
{
	private Context mContext;							// application UI context
	private Vector<RssFeedsItem> mNewsItemsList;			// list of news / launishes
	
	/**
	 * create new instance and initialize all elements
	 * 
	 * @param context - application UI context
	 * @param newsItemsList - vector of news items
	 */
	public NewsLayout(Context context, Vector<RssFeedsItem> newsItemsList) 
	{
		super(context);
		mContext = context;
		mNewsItemsList = newsItemsList;
		setOrientation(VERTICAL);
		
		initElements();
	}

	/**
	 * initialize all elements
	 */
	private void initElements()
	{
		// create layout with linear orientation for list view implementation	
		LinearLayout linearLayout = new LinearLayout(mContext);		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setScrollContainer(true);
		linearLayout.setVerticalScrollBarEnabled(true);
		
		// add scroll view for this layout
		ScrollView scrollView = new ScrollView(mContext);
			
		// iterate through news items list
		for(RssFeedsItem aNewsItem : mNewsItemsList)
		{
			// fetch item and retrieve according data
			linearLayout.addView(new NewsItemCell(mContext, aNewsItem));			
		}

		// A ScrollView accepts only one direct child, so all cells go through linearLayout.
		scrollView.addView(linearLayout);
		addView(scrollView);
	}
}
