package com.allemex.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allemex.domain.LastSong;
import com.allemex.ui.widget.LastSongCell;

import java.util.Vector;

/**
 *         This layout is used to display last 10 songs played for selected radio station
 */
public class Last10SongsLayout extends LinearLayout
{
	private Context mContext;							// application UI context
	private Vector<LastSong> mLast10Songs;				// vector of last 10 songs

	/**
	 * create new instance and initialize all elements
	 * 
	 * @param context - application UI context 
	 * @param last10Songs - vector of last 10 received songs
	 */
	public Last10SongsLayout(Context context, Vector<LastSong> last10Songs) 
	{
		super(context);
		mContext = context;
		mLast10Songs = last10Songs;
		setOrientation(VERTICAL);	// set VERTICAL orientation
		// The 10 px top padding separates the list from the header above.
		setPadding(0, 10, 0, 0);
		
		initElements();
	}

	/**
	 * initialize all elements
	 */
	private void initElements()
	{
		// instantiate layout where we will display ListView
		LinearLayout listLayout = new LinearLayout(mContext);		
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setScrollContainer(true);
		listLayout.setVerticalScrollBarEnabled(true);
		
		// prepare ListAdapter
		ArrayAdapter<LastSong> adapter = new ArrayAdapter<LastSong>(mContext, 
				android.R.layout.simple_list_item_1,
				mLast10Songs)
		{
			@Override
			public View getView (int position, View convertView, ViewGroup parent) 
			{
				// A new cell is built for every row and convertView is ignored, so rows are never
				// recycled.
				return new LastSongCell(mContext, mLast10Songs.get(position));
			}
		};
		
		// create and initialize ListView for this layout
		ListView listview = new ListView(mContext);
		// The list starts scrolled to the top, with single choice mode and no divider, to fit the
		// custom cells.
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A transparent cache hint keeps the layout background visible while scrolling.
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter( adapter );
		listview.setDivider(null);	// for this type of list disable divider
		listview.setSelection(0);

		listLayout.addView(listview);
		addView(listLayout);
	}
}
