/*
 * Builds the tab strip and a separate station-logo header for the player screen, and keeps one tab
 * highlighted. The constructor reads the selected tab and feature flags from the
 * TabChangedListener and starts the logo download. initElements then creates two to four Tab
 * buttons, computes the shared tab width and logo padding, and lays them out with spacers. Touches
 * flow from Tab to repaint and tabBeenTouched, which forwards the id to the listener. Static sizes
 * set here are read by Tab and by getPlayBackHeaderLayout, so the header should be built after
 * initElements.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.BitmapCache;
import com.allemex.ui.util.TabChangedListener;
import com.allemex.util.AppResourceManager;
import com.allemex.util.ResourceBundleSupport;
import com.allemex.util.ResourceDownloadListener;

/**
 * The tab bar with the station logo header.
 */
public class TabHostProvider extends LinearLayout implements ResourceDownloadListener {
	/**
	 * Tab ids double as View ids through setId, which repaint matches against.
	 */
	public static final int			LISTEN_ID			= 17;
	public static final int			LAST10SONGS_ID		= 18;
	public static final int			LINKS_ID			= 19;
	public static final int			NEWS_ID				= 20;
	
	protected static int			TAB_HEIGHT			= 35;
	/**
	 * Shared with Tab; set by initElements before any Tab is created.
	 */
	protected static int			TAB_WIDTH;
	private static int 				SEPARATOR_HEIGHT	= 5;
	
	private static int 				LOGO_VPADDING	 	= 25;
	
	private TabChangedListener 	mTabChangedListener;
	private Tab			mListen;
	private Tab			mLast10Songs;
	private Tab			mLinks;
	private Tab			mNews;
	/**
	 * Holds the tabs in display order: Listen, optional Last10Songs, Links, optional News. Its
	 * length equals mNumberOfTabs.
	 */
	private Tab[]		mTabsList;
	private int			mSelectedTabId;
	private int			mNumberOfTabs;
	private boolean		mNewsAvailable;
	private boolean		mNowPlayingAvailable;
	private ImageView						mLogoView;
	private	Bitmap							mStationLogo;
	private Context 	 mContext;
	/**
	 * Bound to the UI thread, where the downloaded logo is set.
	 */
	private final Handler	mHandler = new Handler();
	
	/**
	 * Constructor.
     * 
	 * @param context - the context
	 */
	public TabHostProvider(Context context, TabChangedListener tabChangedListener) {
		super(context);
		mContext = context;
		mTabChangedListener = tabChangedListener;
		
		// A selected tab of 0 from the listener falls back to Listen.
		if ( tabChangedListener.getSelectedTab() == 0 ) {
			mSelectedTabId = LISTEN_ID;
		} else {
			mSelectedTabId = tabChangedListener.getSelectedTab();
		}
		
		setOrientation(LinearLayout.VERTICAL);
		mNewsAvailable = tabChangedListener.isNewsFeatureAvailable();
		mNowPlayingAvailable = tabChangedListener.isNowPlayingAvailable();
		mStationLogo = BitmapCache.get(context, R.drawable.stationlogo);
		// Screens 480 px or wider get 10 px gaps between tabs instead of 5.
		if (Resource.WIDTH >= 480)
			SEPARATOR_HEIGHT = 10;
		
		setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, LayoutParams.WRAP_CONTENT));

		// The logo request comes before the layout is built; resourceHasBeenDownloaded posts its
		// update to the UI thread, by when getPlayBackHeaderLayout has made mLogoView.
		requestNewLogo();
		initElements();
		
		repaint(mSelectedTabId);
	}
	
	private void initElements() {
		// Listen and Links always exist; Last10Songs and News add one each, giving two to four
		// tabs.
		mNumberOfTabs = 2;
		int i = 0;
		
		if (mNowPlayingAvailable)
			mNumberOfTabs++;
		if (mNewsAvailable)
			mNumberOfTabs++;
		
		// The width left after one separator on each side of every tab is split evenly, e.g. WIDTH
		// 480, separators 10, three tabs: (480 − 4 × 10) / 3 = 146.
		TAB_WIDTH = (Resource.WIDTH - (mNumberOfTabs + 1) * SEPARATOR_HEIGHT)
				/ mNumberOfTabs;
		mTabsList = new Tab[mNumberOfTabs];
		
		// Padding above the logo is 35 on the Listen tab and 10 otherwise, plus 10 on screens
		// taller than 480; Listen on an 800-high screen gives 45.
		if ( mSelectedTabId == LISTEN_ID) {
			LOGO_VPADDING = 35;	
		} else {
			LOGO_VPADDING = 10;
		}
		
		if (Resource.HEIGHT > 480) {
			LOGO_VPADDING = LOGO_VPADDING + 10;
		}
		
		LinearLayout tab = new LinearLayout(mContext);
		tab.setOrientation(LinearLayout.HORIZONTAL);

		tab.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, TAB_HEIGHT - 1));
		tab.setPadding(2, 0, 2, 0);

		mListen = new Tab(this, ResourceBundleSupport.getResourceString(R.string.LISTEN), LISTEN_ID);
		mTabsList[i++] = mListen;
		
		if (mNowPlayingAvailable) {
			mLast10Songs = new Tab(this, ResourceBundleSupport.getResourceString(R.string.LAST10SONGS), LAST10SONGS_ID);
			mTabsList[i++] = mLast10Songs;
		}
		mLinks = new Tab(this, ResourceBundleSupport.getResourceString(R.string.STATION_LINKS), LINKS_ID);
		mTabsList[i++] = mLinks;
		if (mNewsAvailable) {
			mNews 	 = new Tab(this, ResourceBundleSupport.getResourceString(R.string.NEWS), NEWS_ID);
			mTabsList[i++] = mNews;
		}
		
		// Each tab is preceded by a separator, and tabs are added in the same order as mTabsList.
		tab.addView(getFirstTabSeparator());
		tab.addView(mListen);
		if (mNowPlayingAvailable) {
			tab.addView(getTabSeparator());
			tab.addView(mLast10Songs);
		}	
		tab.addView(getTabSeparator());
		tab.addView(mLinks);
		if (mNewsAvailable) {
			tab.addView(getTabSeparator());
			tab.addView(mNews);
		}	

		LinearLayout h = new LinearLayout(mContext);
		h.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, 2));
		h.addView(new TextView(mContext));
		
		LinearLayout h1 = new LinearLayout(mContext);
		h1.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, 10));
		h1.addView(new TextView(mContext));
		// This strip under the tabs uses the same colour as a selected tab.
		h1.setBackgroundColor(AppHandler.getInstance().getTabSelectedColor());
		
		addView(h);
		addView(tab);
		addView(h1);
	}
	
	/**
	 * Each call builds a fresh header and replaces mLogoView, so only the latest header receives a
	 * downloaded logo.
	 */
	public LinearLayout getPlayBackHeaderLayout() {
		LinearLayout h = new LinearLayout(mContext);
		h.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, 2));
		h.addView(new TextView(mContext));
		
		LinearLayout h1 = new LinearLayout(mContext);
		h1.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, LOGO_VPADDING));
		h1.addView(new TextView(mContext));
		
		LinearLayout logoLayout = new LinearLayout(mContext);
		logoLayout.setOrientation(LinearLayout.HORIZONTAL);
		logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mLogoView = new ImageView(mContext);
        mLogoView.setImageBitmap(mStationLogo);
		mLogoView.setAdjustViewBounds(true);
		// The logo is two thirds of the screen width; setAdjustViewBounds keeps its aspect ratio
		// for the wrapped height.
		LayoutParams lp = new LayoutParams(2 * Resource.WIDTH / 3, LayoutParams.WRAP_CONTENT);
		mLogoView.setLayoutParams(lp);
        logoLayout.addView(mLogoView);
        
        LinearLayout playBackLayout = new LinearLayout(mContext);
        playBackLayout.setOrientation(LinearLayout.VERTICAL);
        playBackLayout.setLayoutParams(new LinearLayout.LayoutParams(
        		Resource.WIDTH, LayoutParams.WRAP_CONTENT));
        // Stacked top to bottom: LOGO_VPADDING of space, the centred logo, then a 2 px gap.
        playBackLayout.addView(h1);
        playBackLayout.addView(logoLayout);
        playBackLayout.addView(h);
        
        return playBackLayout;
	}
	
	/**
	 * Marks only the tab whose view id equals tabId as selected, then rebuilds every tab's
	 * background; an id matching no tab leaves all tabs unselected. mSelectedTabId is not changed
	 * here, so a later refreshTabHostProvider repaints whatever setSelectedTabId last stored.
	 */
	protected void repaint(int tabId) {
		for (int i = 0; i < mTabsList.length; i++) {
			if (mTabsList[i].getId() == tabId) {
				mTabsList[i].setIsSelected(true);
			} else {
				mTabsList[i].setIsSelected(false);
			}
			
			mTabsList[i].repaintBackgroundDrawable();
		}
		
		invalidate();
		requestLayout();
	}
	
	/**
	 * Rebuilds the strip from scratch, picking up feature flag changes such as
	 * setNowPlayingFeature and the current mSelectedTabId.
	 */
	public void refreshTabHostProvider() {
		removeAllViews();
		initElements();
		repaint(mSelectedTabId);
	}
	
	protected void tabBeenTouched(int tabId) {
		mTabChangedListener.onTabTouched(tabId);
	}
	
	private LinearLayout getTabSeparator() {
		LinearLayout sep = new LinearLayout(mContext);
		sep.setOrientation(LinearLayout.HORIZONTAL);
				
		sep.setLayoutParams(new LinearLayout.LayoutParams(SEPARATOR_HEIGHT, TAB_HEIGHT));
		TextView t = new TextView(mContext);
		sep.addView(t);
		
		return sep;
	}
	
	private LinearLayout getFirstTabSeparator() {
		LinearLayout sep = new LinearLayout(mContext);
		sep.setOrientation(LinearLayout.HORIZONTAL);
				
		sep.setLayoutParams(new LinearLayout.LayoutParams(SEPARATOR_HEIGHT, TAB_HEIGHT));
		TextView t = new TextView(mContext);
		sep.addView(t);
		
		return sep;
	}
	
	/**
	 * Requests a new Logo from the server
	 */
	private void requestNewLogo() {
		final String LOGONAME = getResources().getString(R.string.LOGONAME);
		final String LOGO_URL = getResources().getString(R.string.LOGO_URL);
		
		// Getting Station Logo
		if (!AppHandler.sSelectedRadioStation.getLogoName().equalsIgnoreCase(LOGONAME)) {
			final String fileUrl = LOGO_URL + AppHandler.sSelectedRadioStation.getLogoName() + ".png";
		    AppResourceManager.getInstance().requestImageFromNetwork(fileUrl, this);
		}
	}
	
	public TabChangedListener getTabChangedListener() {
		return mTabChangedListener;
	}
	
    public void setSelectedTabId(int tabId) {
    	mSelectedTabId = tabId;
    }
    
    public int getSelectedTab() {
    	return mSelectedTabId;
    }
    
    /**
     * Takes effect only on the next refreshTabHostProvider.
     */
    public void setNowPlayingFeature(boolean available) {
    	mNowPlayingAvailable = available;
    }

	@Override
	public void resourceHasBeenDownloaded(Bitmap bitmap) {
		// Stored first, so a header built later also starts with the downloaded logo.
		mStationLogo = bitmap;
		// Called on the download thread; the view is only touched on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Before any header is built there is no view yet; the header will show mStationLogo.
				if (mLogoView != null) mLogoView.setImageBitmap(mStationLogo);
				postInvalidate();
			}
		});
	}
}
