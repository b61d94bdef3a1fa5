package com.allemex.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allemex.domain.StationLinks;
import com.allemex.ui.widget.LinkCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *         This layout is used to display links for selected radio station
 */
public class LinksLayout extends LinearLayout
{
	private Context mContext;									// application UI context
	private StationLinks mStationsLinks;							// stations links

	/**
	 * create new instance and initialize all elements
	 *  
	 * @param context - application UI context
	 * @param stationsLinks - StationsLinks for this station
	 */
	public LinksLayout(Context context, StationLinks stationsLinks) 
	{
		super(context);
		mContext = context;
		mStationsLinks = stationsLinks;
		setOrientation(VERTICAL);
		setPadding(0, 20, 0, 0);
		
		initElements();
	}

	/**
	 * initialize all elements
	 */
	private void initElements()
	{
		// fetch keys for this list
		Set<String> keys = mStationsLinks.getLinksTable().keySet();
		
		final List<String> linksKeys = new ArrayList<String>();
		// Row order follows the iteration order of the links table's key set, which need not match
		// insertion order.
		for (String key : keys) linksKeys.add(key);

		// create layout for ListView
		LinearLayout linearLayout = new LinearLayout(mContext);		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setScrollContainer(true);
		linearLayout.setVerticalScrollBarEnabled(true);
		
		// create Adapter used by ListView
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
				android.R.layout.simple_list_item_1,
				linksKeys)
		{
			@Override
			public View getView (int position, View convertView, ViewGroup parent) 
			{
				String label = linksKeys.get(position);
				// Looked up per row, so changes made to the table after construction show for
				// existing keys.
				String urlString = mStationsLinks.getLinksTable().get(label); 
				// Each row is a new cell; convertView is not reused.
				return new LinkCell(mContext, label, urlString);
			}
		};
		
		// instantiate ListView
		ListView listview = new ListView(mContext);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setCacheColorHint(Color.TRANSPARENT);
		// The key list is fixed at construction; keys added to the table later do not appear.
		listview.setAdapter( adapter );
		listview.setDivider(null);
		listview.setSelection(0);
		
		linearLayout.addView(listview);
		addView(linearLayout);
	}
}
