package com.allemex.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetec.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.domain.RadioStation;
import com.allemex.io.Connector;
import com.allemex.ui.container.MainContainerCommon;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.BitmapCache;
import com.allemex.ui.util.LayoutUtil;
import com.allemex.ui.widget.PlayerControl;
import com.allemex.ui.widget.TabHostProvider;
import com.allemex.util.AppResourceManager;
import com.allemex.util.Navigator;
import com.allemex.util.ResourceDownloadListener;

import java.io.IOException;

/**
 *         This class provide content for MainContainerCommon Creates perspective
 *         layout with various elements like header, main content, footer( with player control and
 *         advertisement section )
 */
public class ContentLayout extends RelativeLayout implements ResourceDownloadListener
{
	/**
	 * Emptied and refilled on every addMainContent and repaintTabHostProvider call; it hosts only
	 * the tab host.
	 */
	private LinearLayout mHeader;										// header
	private LinearLayout mFooter;										// footer
	private LinearLayout mMainContent;									// main content
	private TabHostProvider mTabHostProvider;							// header with tab bar and player track bar
	private PlayerControl mPlayerControl;								// player track bar
	private Context mContext;											// UI context
	private RelativeLayout mPlayBackLayout;								// play back layout
	private LinearLayout mAdView;										// advertisement view
	private LinearLayout mPlayBackHeaderLayout;							// play back tab bar with artist and song names
	private String adUrl;												// url for advertisement
	private boolean mAdSet = false;										// true if advertisement is set
	private Bitmap mBackground;											// background fo this layout
	private final int AD_WIDTH;											// ad width
	private final int AD_HEIGHT;										// ad height

	/**
	 * Bound to the thread that builds this layout, so posted runnables run on the UI thread.
	 */
	final Handler mHandler = new Handler();								// hanle used to set new background
	final Runnable mRepaintUI = new Runnable()							// runnable that forces a repaint
	{
		// force and paint to happen when it is possible
		@Override
		public void run() 
		{ postInvalidate(); }											// postInvalidate() will paint the screen when possible
	};
	
	private static final int HORIZONTAL_SPACE_HEIGHT = 3;				// default horizontal space between elements
	private boolean adClicked;											// true if user clicked on advertisement

	/**
	 * Guards the ad redirect so one tap opens at most one external connection; reset on each
	 * ACTION_UP.
	 */
	boolean done = false;												// used to indicate when the path to advertisement is started
	
	/**
	 * create new instance and define elements (header, footer, main content)
	 * 
	 * @param context - application UI context
	 * @param tabHostProvider - TabHostProvider created for this layout
	 */
	public ContentLayout(Context context, TabHostProvider tabHostProvider) 
	{
		// Fields are filled in order: the player control and the default background must exist
		// before requestNewBackground and initElements use them.
		super(context);
		mContext = context;
		mTabHostProvider = tabHostProvider;
		// The tab change listener must be a MainContainerCommon, or this cast throws
		// ClassCastException.
		mPlayerControl = new PlayerControl(context, (MainContainerCommon)tabHostProvider.getTabChangedListener());
		mBackground = BitmapCache.get(mContext, R.drawable.background);
		
		// Read once here; every ad size, padding and drawing rectangle below derives from these
		// two values.
		AD_WIDTH = getResources().getInteger(R.integer.AD_WIDTH);
		AD_HEIGHT = getResources().getInteger(R.integer.AD_HEIGHT);
		
		// The default background is set first, so the layout is never blank while a custom
		// background downloads; a finished download replaces it through resourceHasBeenDownloaded.
		requestNewBackground();
		
		initElements();
	}

	/**
	 * initialize layout elements (header, footer, main content)
	 */
	private void initElements()
	{
		// Header before footer: addFooter places the playback layout BELOW mHeader's id, so
		// mHeader must exist first.
		addHeader();
		addFooter();
	}

	/**
	 * add header with tab bar
	 */
	private void addHeader()
	{
		// Re-applied on every addHeader call, so a background downloaded earlier survives
		// rebuilding the header.
		setBackgroundDrawable(new BitmapDrawable(mBackground));
		// A fresh playback container and header on each call; the old ones leave this view.
		if(mPlayBackLayout != null) removeView(mPlayBackLayout);
		if(mHeader != null) removeView(mHeader);
		mPlayBackLayout = new RelativeLayout(mContext);

		//set header layout which will replace top bar with artist/song data.
		mPlayBackHeaderLayout = mTabHostProvider.getPlayBackHeaderLayout();
		// Fixed id so the main content can be placed BELOW it through getMainContentLayoutParams.
		mPlayBackHeaderLayout.setId(8209);
		mPlayBackLayout.addView(mPlayBackHeaderLayout);

		// add headre with tab host
		mHeader = new LinearLayout(mContext);		
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, LayoutParams.WRAP_CONTENT));
		mHeader.setOrientation(LinearLayout.VERTICAL);
		// Fixed id referenced by getPlayBackLayoutParams to stack the playback layout under the
		// header.
		mHeader.setId(8201);
		
		// add space between two elements
		LinearLayout space = new LinearLayout(mContext);
		space.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, HORIZONTAL_SPACE_HEIGHT));
		space.addView(new TextView(mContext));

		mHeader.addView(mTabHostProvider);
		addView(mHeader);
	}

	/**
	 * add main content 
	 * 
	 * @param content - LinerLayout of main content 
	 */
	public void addMainContent(LinearLayout content)
	{ 
		// Clears the old container before it is replaced, so its child views can be attached to
		// the new one.
		if(mPlayBackLayout != null) mPlayBackLayout.removeAllViews();
		if(mMainContent != null) mMainContent.removeAllViews();
		
		// define bottom padding and play back view
		int b = 10; 
		// The Listen tab also shows the footer, so the content gets extra bottom padding to keep
		// clear of it.
		if(getSelectedTab() == TabHostProvider.LISTEN_ID)	// if play back tab selected
		{
			// Integer arithmetic. For example, AD_HEIGHT 50 gives 3*50/2 + 92 = 167, so b = 177.
			b += 3*AD_HEIGHT/2 + PlayerControl.CONTROL_HEIGHT;	// bottom play back layout padding when the ad view is used (in order to have two elements on the same width)
		}

		// prepare main content view and invalidate play back and header layouts
		mMainContent = new LinearLayout(mContext);
		mMainContent.setOrientation(LinearLayout.VERTICAL);
		mMainContent.addView(content);		
		mMainContent.setPadding(7, 0, 7, b);	
		// Both sections are emptied before they are rebuilt; otherwise the reused tab host or
		// player control would be added to a second parent and throw.
		mHeader.removeAllViews();
		if(mFooter != null) mFooter.removeAllViews();

		// add header to display it again in order to avoid some bugs in rendering flow
		addHeader();
		
		// and main content section
		mPlayBackLayout.addView(mMainContent, getMainContentLayoutParams());

		// add menu bar and add player layout
		addFooter();

		// force repaint
		postInvalidate();
	}

	/**
	 * add player layout 
	 */
	private void addFooter()
	{
		// Outside the Listen tab no footer is built, and mFooter keeps whatever it held before,
		// which may still be null; addMainContent allows for that.
		if(mTabHostProvider.getSelectedTab() != TabHostProvider.LISTEN_ID) addView(mPlayBackLayout, getPlayBackLayoutParams());
		else
		{
			// create layout to host the player track bar and ad section
			mFooter = new LinearLayout(mContext);
			mFooter.setOrientation(LinearLayout.VERTICAL);	// set vertical orientation

			LinearLayout space = new LinearLayout(mContext);
			// Space of one fifth of the ad height. For example, AD_HEIGHT 50 gives 10 px below the
			// ad.
			space.setLayoutParams(new LinearLayout.LayoutParams(Resource.WIDTH, AD_HEIGHT/5));
			space.addView(new TextView(mContext));			// use TextView here simply to occupy space

			// set start rule to main content layout
			RelativeLayout.LayoutParams mainContentLayoutParams = new RelativeLayout.LayoutParams(Resource.WIDTH, LayoutParams.WRAP_CONTENT);
			// Pins the footer to the bottom of the playback layout, under the padded main content.
			mainContentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// The ad view is built once and reused, so its WebView is not reloaded on every
			// content change.
			if(mAdView == null) mAdView = getAdView();
			else mAdView.postInvalidate();

			mFooter.addView(mPlayerControl);		// add player track bar
			mFooter.addView(mAdView);				// add advertisement frame section
			mFooter.addView(space);					// bottom padding to have two elements of the same width
			mFooter.setGravity(Gravity.CENTER_HORIZONTAL);
			mPlayBackLayout.addView(mFooter, mainContentLayoutParams);				// add footer
			addView(mPlayBackLayout, getPlayBackLayoutParams());	// add play back view
		}
	}

	/**
	 * check if advertisement is available for this station
	 * 
	 * @return - true if ad is available, false if ad is disabled for this radio station
	 */
	private boolean isAdAvailable()
	{
		// Throws NullPointerException if no station is selected; the check treats both null and
		// empty as "no ad".
		String ad = AppHandler.sSelectedRadioStation.getAd();
		return (ad != null && ad.length() > 0);
	}

	/**
	 * {@link#WebViewClient} used to override adb view behavior in order to properly open url in native browser
	 * 
	 */
	private class AdViewWebClient extends WebViewClient{
		@Override
		public void onLoadResource (final WebView view, final String url) 
		{
			// Only a load outside the ad's own URL, following a tap, counts as a click-through;
			// the ad's own resources load normally.
			if(adClicked && url.indexOf(getResources().getString(R.string.ADVERTISEMENT_URL)) < 0)
			{
				

				// Deferred through a Handler so the navigation runs after onLoadResource returns.
				Runnable r = new Runnable(){

					@Override
					public void run() 
					{
						if(!done)
						{
							done = true;
							adClicked = false;
							((AppHandler)Navigator.getInstance().getObject("com.allemex.ui.container.AppHandler")).requestWebConnection(url);
							// Reloads the ad so the view does not keep showing the clicked
							// destination.
							view.loadUrl(adUrl); // essential 
						}
					}};
					
					Handler h = new Handler();
					h.post(r);
			}
			else
			{
				super.onLoadResource(view, url);
			}
		}
	};

	/**
	 * create new advertisement view
	 * 
	 * @return - advertisement view
	 */
	private LinearLayout getAdView()
	{
		LinearLayout mad = new LinearLayout(mContext);
		mad.setLayoutParams(new LinearLayout.LayoutParams(AD_WIDTH, AD_HEIGHT));

		final RadioStation radioStation = AppHandler.sSelectedRadioStation;
		// May be null or empty; the view is then an empty box of ad size.
		adUrl = radioStation.getAd();

		if(isAdAvailable())
		{
			WebView adView = new WebView(mContext)
			{
				@Override
				public void onDraw(Canvas canvas)
				{
					// Each draw fetches the image through Connector. A null result falls back to
					// the normal WebView drawing, and an IOException is only logged.
					if(radioStation.getAdvertisement() != null)
					{
						try 
						{
							Bitmap img = Connector.requestServerImage(radioStation.getAdvertisement().getImageLink());
							if(img == null) super.onDraw(canvas);
							else
							{
								// The rectangle starts at x = 5, so the image is drawn 5 px
								// narrower than AD_WIDTH.
								canvas.drawBitmap(img, null, new Rect(5, 0, AD_WIDTH, AD_HEIGHT), null);
							}
						} catch (IOException e) 
						{
							Log.e("ContentLayout", "getAdView exception: " + e);
						}

						// The HTML is loaded only on the first draw that has an advertisement, so
						// later redraws do not trigger reload loops.
						if(!mAdSet)
						{
							if(radioStation.getAdvertisement().getImageLink() != null)
							{
								loadData(LayoutUtil.generateAdHtmlData(radioStation.getAdvertisement()), "text/html","utf-8");
							}
							mAdSet = true;
						}
					}
					else
					{
						super.onDraw(canvas);
					}
				}

				@Override
				public boolean onTouchEvent (MotionEvent event)
				{
					// Only a finished tap arms the click-through flag; moves are consumed here so
					// the ad does not scroll.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						adClicked = true;
						done = false;
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE) return false;	// If it is move, we don't care...

					return super.onTouchEvent(event);
				}
			};
			adView.setLayoutParams(new RelativeLayout.LayoutParams(AD_WIDTH, AD_HEIGHT));

			if(radioStation.getAdvertisement() == null)
			{
				// A URL containing ".json" is not loaded directly; such a station shows content
				// only once an advertisement object exists.
				if(radioStation.getAd().indexOf(".json") < 0) adView.loadUrl(radioStation.getAd());
			}
			else
			{
				adView.loadData(LayoutUtil.generateAdHtmlData(radioStation.getAdvertisement()), "text/html","utf-8");
			}

			// A transparent background lets the layout background show around the ad.
			adView.setBackgroundColor(0);
			adView.setHorizontalScrollBarEnabled(false);
			adView.setVerticalScrollBarEnabled(false); 

			adView.getSettings().setJavaScriptEnabled(true);
			adView.getSettings().setUserAgent(1);

			adView.setWebViewClient(new AdViewWebClient());

			mad.addView(adView);
		}

		return mad;
	}

	/**
	 * repaint layout main tab
	 */
	public void repaintTabHostProvider()
	{
		// Either section may still be null if this runs before any footer has been built.
		if(mHeader != null) mHeader.removeAllViews();
		if(mFooter != null) mFooter.removeAllViews();

		mTabHostProvider.refreshTabHostProvider();

		// Builds the header and playback views again; addHeader removes the previous ones.
		initElements();
		
		postInvalidate();
	}
	
	/**
	 * refresh reference to advertisement
	 * when user click on advertisement url
	 */
	public void refreshAdvertisement()
	{
		// Throws NullPointerException if no footer has been built yet; only the Listen tab builds
		// one.
		mFooter.postInvalidate();
		postInvalidate();
	}
	
	/**
	 * request new background if applicable
	 */
	private void requestNewBackground()
	{
		// Only a name differing from the default, ignoring case, triggers a download, built as
		// LOGO_URL + name + ".png".
		String BACKGROUND_NAME = AppHandler.getInstance().getBackgroundName();
		String BACKGROUND_DEFAULT_NAME = getResources().getString(R.string.BACKGROUND_DEFAULT_NAME);
	
		// if background is other than default
		if(!BACKGROUND_NAME.equalsIgnoreCase(BACKGROUND_DEFAULT_NAME))
		{
			String fileUrl = getResources().getString(R.string.LOGO_URL) + BACKGROUND_NAME + ".png";
			AppResourceManager.getInstance().requestImageFromNetwork(fileUrl, ContentLayout.this);
		}
	}
	
	/****************************************************************
	 * 					- Utility methods	-
	 ****************************************************************/

	/**
	 * @return - RelativeLayout.LayoutParams for main content layout
	 */
	private RelativeLayout.LayoutParams getMainContentLayoutParams()
	{
		RelativeLayout.LayoutParams mainContentLayoutParams = new RelativeLayout.LayoutParams(Resource.WIDTH, LayoutParams.WRAP_CONTENT);
		mainContentLayoutParams.addRule(RelativeLayout.BELOW, mPlayBackHeaderLayout.getId());
		return mainContentLayoutParams;
	}

	/**
	 * @return  RelativeLayout.LayoutParams for play back layout
	 */
	private RelativeLayout.LayoutParams getPlayBackLayoutParams()
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Resource.WIDTH, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, mHeader.getId());
		return layoutParams;
	}

	/**
	 * @return - PlayerControl used in this layout
	 */
	public PlayerControl getPlayerControl()
	{
		return mPlayerControl;
	}
	
	/**
	 * set selected tab
	 * 
	 * @param tabId - occording tab id
	 */
	public void setSelectedTabId(int tabId)
	{
		mTabHostProvider.setSelectedTabId(tabId);
	}

	/**
	 * @return - id of selected tab
	 */
	public int getSelectedTab()
	{
		return mTabHostProvider.getSelectedTab();
	}

	/**
	 * @param isNowPlayingAvailable - true if "Now Playing" feature is available
	 */
	public void setNowPlayingFeature(boolean isNowPlayingAvailable)
	{
		mTabHostProvider.setNowPlayingFeature(isNowPlayingAvailable);
	}

	/**
	 * @see com.allemex.util.ResourceDownloadListener#resourceHasBeenDownloaded(android.graphics.Bitmap)
	 */
	@Override
	public void resourceHasBeenDownloaded(Bitmap image)
	{
		// May be called off the UI thread; the view is only touched inside the posted runnable.
		mBackground = image;

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// setting of Background drawable has to be executed on UI thread
				setBackgroundDrawable(new BitmapDrawable(mBackground));
				postInvalidate();
			}
		};

		mHandler.post(r);
	}
}
