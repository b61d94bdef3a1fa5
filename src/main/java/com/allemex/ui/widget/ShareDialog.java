/*
 * Shows a dialog that lists every installed activity able to receive plain-text ACTION_SEND
 * intents, then forwards the share to the row the user taps. onCreate queries and sorts the
 * targets into an AppAdapter, then stacks a title bar and a ListView in one vertical layout. Each
 * row's touch listener calls onItemTouched on finger-up. That method posts a task that dismisses
 * the dialog and starts the chosen activity by explicit component. The title, text and alternative
 * URL given to the constructor are kept in fields and read only at that point.
 */
package com.allemex.ui.widget;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.ui.util.AppHandler;
import com.allemex.util.Logger;

import java.util.Collections;
import java.util.List;

public class ShareDialog extends Dialog {
	private LinearLayout mContent;
	private ListView mActivtiesList;
	/**
	 * Filled by getShareActivities before setUpMainContent attaches it to the list; onItemTouched
	 * reads the chosen entry back from it.
	 */
	private AppAdapter mAdapter = null;
	private TextView		mTextView;
	private String mTitle;
	private String	mTextToShare;
	private String  mShareUrl;	// Shared instead of the text when the target is Facebook
	private Context mContext;
	
	static final int	TITLE_BLUE		= 0xFF6D84B4;
	static final int	PADDING			= 2;
	static final int	MARGIN			= 4;
    
	public ShareDialog(Context context, String title, String textToShare, String shareUrl) {
		super(context);
		mContext = context;
		mTitle = title;
		mTextToShare = textToShare;
		mShareUrl = shareUrl;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      setVolumeControlStream(AudioManager.STREAM_MUSIC);
	      
	      float density = getContext().getResources().getDisplayMetrics().density;
	      // Resource.WIDTH is scaled by screen density and rounded to whole pixels, e.g. 320 × 1.5
	      // + 0.5 = 480.5, truncated to 480.
	      FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams((int)(Resource.WIDTH * density + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
	      
	      // Must run before setUpMainContent, which hands mAdapter to the ListView.
	      getShareActivities();
	      // mContent has to exist before setUpTitle and setUpMainContent add their views to it.
	      mContent = new LinearLayout(getContext());
	      mContent.setOrientation(LinearLayout.VERTICAL);
	      setUpTitle();
	      setUpMainContent();
	      addContentView(mContent, cp);
	 }

	 private void getShareActivities() {
		PackageManager pm = mContext.getPackageManager();
		Intent main = new Intent(Intent.ACTION_SEND, null);
    
		main.setType("text/plain");
		main.addCategory(Intent.CATEGORY_DEFAULT);
 
		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT; an empty result
		// leaves the dialog showing just its title bar.
		List<ResolveInfo> launchables = pm.queryIntentActivities(main, PackageManager.MATCH_DEFAULT_ONLY);
		
		// Sorted in place by the label each app shows, so rows appear alphabetically.
		Collections.sort(launchables, 
					   new ResolveInfo.DisplayNameComparator(pm));

		mAdapter = new AppAdapter(pm, launchables);
	}
	
	private void setUpTitle() {
		int TEXT_COLOR = AppHandler.getInstance().getTextColor();
		 // The default dialog title is removed because the TextView built below takes its place.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // Build the icon shared
		 Drawable icon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_share);
		 
		 // Build the TextView with the title for the share
		 mTextView = new TextView(mContext);
		 mTextView.setText(mTitle);
		 mTextView.setTextColor(TEXT_COLOR);
		 mTextView.setTypeface(Typeface.DEFAULT_BOLD);
		 mTextView.setGravity(Gravity.CENTER_VERTICAL);
		 mTextView.setBackgroundColor(TITLE_BLUE);
		 mTextView.setTextSize(25);
		 mTextView.setPadding(6, 4, 4, 4);
		 mTextView.setCompoundDrawablePadding(6);
		 // Puts the system share icon to the left of the title text, 6 px away from it.
		 mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		 
		 mContent.addView(mTextView);
	}
	
	private void setUpMainContent() {
		mActivtiesList = new ListView(mContext);
		mActivtiesList.setAdapter(mAdapter);
		
		mContent.addView(mActivtiesList);
	}
	
	/**
	 * Binds each ResolveInfo to an inflated R.layout.row, showing the app label and icon loaded
	 * through the package manager.
	 */
	class AppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager mPackageManager = null;
		
		AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(mContext, R.layout.row, apps);
			mPackageManager = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list supplies one, otherwise a new one is
			// inflated, so bindView must reset everything a row shows.
			if (convertView == null) {
				convertView = newView(parent);
			}
    	    
			bindView(position, convertView);
			convertView.setBackgroundColor(0xFFFFFFFF);
			return(convertView);
		}

		private View newView(ViewGroup parent) {
			return(getLayoutInflater().inflate(R.layout.row, parent, false));
		}

		private void bindView(final int position, View row) {
	  	    TextView label = (TextView)row.findViewById(R.id.label);
	  	    label.setText( ((ResolveInfo)getItem(position)).loadLabel(mPackageManager) );
	  	    
	  	    ImageView icon=(ImageView)row.findViewById(R.id.icon);
	  	    icon.setImageDrawable( ((ResolveInfo)getItem(position)).loadIcon(mPackageManager) );
	  	    
	  	    row.setFocusable(true);
	  	    row.setFocusableInTouchMode(true);
	  	    row.setClickable(true);
	  	    // A new listener is set on every bind, so a recycled row always reports its current
	  	    // position.
	  	    row.setOnTouchListener(new View.OnTouchListener(){
	  	    	public boolean onTouch(View v, MotionEvent event) {
	  	    		boolean handleTouch = false;
	  	    		int action = event.getAction();
	  	    	    // Only finger-up starts the share; other actions return false so the row's
	  	    	    // default touch handling still runs.
	  	    	    if (action == MotionEvent.ACTION_UP) {
	  	    	    	onItemTouched(position);
	  	    	    	handleTouch = true;
	  	    	    }
	  	    	    return handleTouch;
	  	    	}});
		}
	}

	private void onItemTouched(final int position) {
		// The Handler is tied to the thread calling this method, the UI thread for touch events,
		// so the launch runs after the current touch event finishes.
		Handler mHandler = new Handler();
		final Runnable mUpdateResults = new Runnable() {
		     public void run() {
				try {
			        dismiss();
					// The position is looked up in mAdapter when the task runs, after the dialog
					// has been dismissed.
					ResolveInfo launchable = (ResolveInfo)mAdapter.getItem(position);
					ActivityInfo activity = launchable.activityInfo;
					ComponentName name=new ComponentName(activity.applicationInfo.packageName,
							activity.name);
					// Targets whose class name contains this string receive mShareUrl instead of
					// mTextToShare.
					int idx = name.getClassName().indexOf("facebook.katana");
					Intent i=new Intent(Intent.ACTION_SEND);
					if(idx>=0) {
						i.putExtra(Intent.EXTRA_TEXT, mShareUrl);
					} else {
						i.putExtra(Intent.EXTRA_TEXT, mTextToShare);
					}
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContext is not an
					// Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					i.putExtra(Intent.EXTRA_SUBJECT, mTitle);
					i.setComponent(name);
					mContext.startActivity(i);
				} catch (Exception e) {
					Logger.log("onItemTouched Exception e=" + e.getMessage());
				}
		     }
		  };
		
		mHandler.post(mUpdateResults);
	}
}
