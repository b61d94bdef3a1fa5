/*
 * Runs the radio app's single screen: a loading animation is shown first, the station list is
 * received, and a tabbed content layout then replaces the animation. Startup is a chain of
 * callbacks. radioStationsReceived picks a station and builds the ContentLayout.
 * radioStationCurrentSongReceived finishes tab setup and starts the leaving animation, and
 * animationIsDone installs the content and may auto-start playback. A touched tab clears the views
 * and asks the AppHandler for that tab's data, and the matching *Received callback rebuilds the
 * tab through refreshTabContent on the UI thread. Media player state changes start and stop a
 * one-minute timer that re-requests the current song.
 */
package com.allemex.ui.container;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allemex.data.resource.Resource;
import com.allemex.domain.LastSong;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.media.PlayerService;
import com.allemex.media.RadioPlayer;
import com.allemex.media.RadioPlayerListener;
import com.allemex.ui.layout.ContentLayout;
import com.allemex.ui.layout.Last10SongsLayout;
import com.allemex.ui.layout.LinksLayout;
import com.allemex.ui.layout.ListenLayout;
import com.allemex.ui.layout.LoadingLayout;
import com.allemex.ui.layout.NewsLayout;
import com.allemex.ui.util.AnimationListener;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.TabChangedListener;
import com.allemex.ui.widget.TabHostProvider;
import com.allemex.util.Navigator;
import com.allemex.util.ResourceBundleSupport;
import com.wellevel.generic.R;
import com.wellevel.media.IMediaPlayer;
import com.wellevel.media.IMediaPlayerListener;
import com.wellevel.util.Timer;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This is the main layout for the application which since it is tab based
 * implements {@link TabChangedListener} to be notified on user interaction with
 * layout elements and media player's state.
 */
public class MainContainerCommon
        extends Activity
        implements TabChangedListener, AnimationListener, RadioPlayerListener, IMediaPlayerListener {
    /**
     * Null until loadMainContainer runs; refreshContentUI checks it before refreshing.
     */
    private ContentLayout mMainContentLayout;
    /**
     * Shown when a tab other than Listen is touched, and dismissed when tab content is rebuilt or
     * an exception is handled.
     */
    private ProgressDialog mLoadingSpinner;
    /**
     * The selected tab's id, one of TabHostProvider's; the app opens on the Listen tab.
     */
    private int mSelectedTab = TabHostProvider.LISTEN_ID;
    /**
     * Set by the first current-song result and never cleared; it limits tab setup to one run and
     * keeps updateTab from requesting the song before startup ends.
     */
    private boolean mTabSet = false;
    /**
     * Created on the thread that builds the activity, so posted runnables run there; used to move
     * view work out of callbacks.
     */
    final Handler mHandler = new Handler();
    private Intent mServiceIntent;
    private LoadingLayout mLoadingLayout;
    private static final int NOW_PLAYING_PERIOD = 60*1000;
    /**
     * While started, re-requests the selected station's current song every 60,000 ms (60*1000);
     * onMediaPlayerStateChanged starts it on playing and stops it on stopped.
     */
    private Timer mNowPlayingTimer = new Timer(NOW_PLAYING_PERIOD, new Runnable() {
        @Override
        public void run() {
            sAppHandler.requestCurrentSong(sSelectedRadioStation);
        }
    });
    
    private LinearLayout mLayout;
    /**
     * Becomes true once any current-song result carries a song, and is never reset; it is handed
     * to the content layout during tab setup.
     */
    private boolean mNowPlayingAvailable = false;
    /**
     * True when the selected station has a non-empty RSS feeds value; computed in
     * loadMainContainer.
     */
    private boolean mNewsFeatureAvailable = false;
    
    /**
     * Handles radio related requests (i.e retrieve station data etc.), and
     * also handles menu events
     **/  
    private AppHandler sAppHandler;
    /**
     * Static and mirrored into AppHandler.sSelectedRadioStation; null until radioStationsReceived
     * runs.
     */
    public static RadioStation sSelectedRadioStation;
    private RadioPlayer mRadioPlayer ;
    /**
     * Set when a key is pressed on the Listen tab while a stop is pending and the radio still
     * plays; the next stopped state finishes the activity.
     */
    boolean mExitActivityOnRadioStopped = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then act on the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Window features must be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        int w = this.getWindowManager().getDefaultDisplay().getWidth();
        int h = this.getWindowManager().getDefaultDisplay().getHeight();
        // Keeps the shorter side as width and the longer as height, whatever orientation the
        // display reports; e.g. 800x480 gives WIDTH 480 and HEIGHT 800.
        Resource.WIDTH = Math.min(w, h);
        Resource.HEIGHT = Math.max(w, h);
        // Resource string lookups, including the spinner message in initSpinner, go through this
        // context, so it is set first.
        ResourceBundleSupport.mContext = this;
        mServiceIntent = new Intent(this, PlayerService.class);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        /** intialize app handler and main UI layout **/
        sAppHandler = new AppHandler(this);
        sAppHandler.setMainContainer(this);
        initSpinner();
        mRadioPlayer = RadioPlayer.getPlayer();
        // Registers for player state changes, which drive the now-playing timer.
        mRadioPlayer.getMediaPlayer().addListener(this);
        mLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.VERTICAL);                
        // The loading layout is the first view; when its animation ends it calls animationIsDone.
        mLoadingLayout = new LoadingLayout(this);
        mLoadingLayout.setAnimationListener(this);
        mLayout.addView(mLoadingLayout);
        setContentView(mLayout);
        // Publishes the handler under this key so it can be fetched from the Navigator.
        Navigator.getInstance().putObject("com.allemex.ui.container.AppHandler", sAppHandler);
                
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mLayout.invalidate();
        }
    }
    
    public void refreshContentUI() {
        // Does nothing before the content layout exists; afterwards it rebuilds the selected tab
        // for the selected station.
        if (mMainContentLayout != null) {
            refreshTabContent(mSelectedTab,sSelectedRadioStation);
            mLayout.postInvalidate();
        }
    }
    
    /**
     * Initializes the progress dialog used to inform the user of an ongoing process
     **/
    private void initSpinner() {
        mLoadingSpinner = new ProgressDialog(this);
        mLoadingSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingSpinner.setMessage(ResourceBundleSupport.getResourceString(R.string.LOADING));
    }
    
    
    /**
     * Callback from the  loading layout that indicates that the loading animation is done    
     **/
    @Override
    public void animationIsDone() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Replaces the loading layout with the tab content and keeps the screen on.
                mLayout.removeAllViews();
                mLayout.addView(mMainContentLayout);
                mLayout.postInvalidate();
                mLayout.setKeepScreenOn(true);
                // Playback starts without user action only when the AUTO_PLAY_ENABLED resource is
                // true.
                if (getResources().getBoolean(R.bool.AUTO_PLAY_ENABLED)) {
                    startPlayer();
                }
            }
        };
        // Posted to the handler so the view swap runs on the thread that owns the views.
        mHandler.post(r);
    }
      
    @Override
    public void onDestroy() {
        // Detaches the handler's listeners before teardown; the process is then ended right after
        // the activity is destroyed.
        sAppHandler.removeAllListeners();
        super.onDestroy();
        System.exit(0);
    }   
   
    /**
     * Should handle any possible exceptions captured by the {@link AppHandler}
     **/       
    public void handleException(Exception ex) {
        // The spinner is dismissed for any exception, but only I/O failures show the network-error
        // toast.
        mLoadingSpinner.dismiss();
        if (ex instanceof IOException || ex instanceof UnknownHostException) {
            showToast();
        }
    }
    
    private void showToast() {
        // Posted to the UI thread because exceptions may be reported from a background thread.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(MainContainerCommon.this, ResourceBundleSupport.getResourceString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    private void leavingAnimation() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mLoadingLayout.leavingAnimation();
            }
        };
        // When the leaving animation ends, the loading layout calls animationIsDone, which swaps
        // in the content.
        mHandler.post(r);
    }
    
    /**
     *  Creates the {@link ContentLayout} object for the application and requests the current song. 
     **/
    private void loadMainContainer() {
        // Requires sSelectedRadioStation to be set; feed availability is computed before the
        // content layout is built.
        mNewsFeatureAvailable = sSelectedRadioStation.getRssFeeds() != null && sSelectedRadioStation.getRssFeeds().length() > 0;        
        mMainContentLayout = new ContentLayout(this, new TabHostProvider(this,this));                
        // The reply arrives in radioStationCurrentSongReceived, which completes startup.
        sAppHandler.requestCurrentSong(sSelectedRadioStation);
    }
    
    /**
     * Selects the first received {@link RadioStation}, or builds a default one
     * from the application resources when no station was received
    **/
    public void radioStationsReceived(final RadioStationsList radioStationsList) {
        Resources res = getResources();
        // A null or empty list falls back to a default station built from string resources;
        // otherwise the first entry is taken.
        if (radioStationsList != null && radioStationsList.size() > 0) {
            sSelectedRadioStation = radioStationsList.get(0);
        } else {
            sSelectedRadioStation = new RadioStation();
            sSelectedRadioStation.setCallSign(res.getString(R.string.CALLSIGN));
            sSelectedRadioStation.setName(res.getString(R.string.APP_NAME));
            sSelectedRadioStation.setSupport(res.getString(R.string.SUPPORT));
            sSelectedRadioStation.setLogoName(res.getString(R.string.LOGONAME));
            sSelectedRadioStation.setAd(res.getString(R.string.AD));
        }    
        // Keeps the handler's static copy pointing at the same station.
        AppHandler.sSelectedRadioStation = sSelectedRadioStation;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                loadMainContainer();                
            }
        };
        // Posted so the content layout is built on the handler's thread.
        mHandler.post(r);
    }
       

    /**
     * On the first call sets up the tabs and ends the loading animation; afterwards
     * refreshes the now playing tab when it shows the station being played
    **/
    public void radioStationCurrentSongReceived(final RadioStation result) { 
            LastSong current = result.getCurrentSong();
            // Availability only ever turns on; a later result without a song does not turn it off.
            if (!(current == null)) {
                mNowPlayingAvailable = true;
            }
            // Runs once: passes now-playing availability to the tabs, repaints them on the UI
            // thread, and starts the leaving animation.
            if (!mTabSet) {
                this.mTabSet = true;
                mMainContentLayout.setNowPlayingFeature(mNowPlayingAvailable);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        mMainContentLayout.repaintTabHostProvider();
                    }
                };
                runOnUiThread(r);
            leavingAnimation();
            }
        // After startup, a result refreshes the Listen tab only when that tab is selected, the
        // player's station is playing, and the call signs match ignoring case, so a reply for
        // another station is not shown.
        if (mSelectedTab == TabHostProvider.LISTEN_ID && mRadioPlayer.getRadioStation() != null && mRadioPlayer.getRadioStation().isPlaying()) {
            if (result.getCallSign().equalsIgnoreCase(mRadioPlayer.getRadioStation().getCallSign())) {
                refreshTabContent(TabHostProvider.LISTEN_ID,result);
            }
        }
    }


    /**
     * Advertisement results are ignored.
     */
    public void radioStationAdvertisementReceived(final RadioStation result) {
    }

    /**
     * Rebuilds the Last 10 Songs tab from the result, whichever tab is selected.
     */
    public void radioStationLastTenSongsReceived(final RadioStation result) {
        refreshTabContent(TabHostProvider.LAST10SONGS_ID,result);
    }


    public void radioStationLinksReceived(final RadioStation result) {
        // Rebuilds the Links tab from the result, whichever tab is selected.
        refreshTabContent(TabHostProvider.LINKS_ID,result);
    }

    public void radioStationRssFeedsReceived(final RadioStation result) {
        // Rebuilds the News tab from the result, whichever tab is selected.
        refreshTabContent(TabHostProvider.NEWS_ID,result);
    }
    
    private void refreshTabContent(final int tabId, final RadioStation radioStation) {        
        // Runs on the UI thread because results can arrive from other threads; every view is
        // detached, the new tab body is added, and the content is reattached.
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                mLayout.removeAllViews();
                mMainContentLayout.removeAllViews();
                if (mLoadingSpinner != null) {
                    // Null-checked since this can run whenever a result arrives.
                    mLoadingSpinner.dismiss();
                }
                System.gc();
                switch (tabId) {
                case TabHostProvider.LAST10SONGS_ID:
                    mMainContentLayout.addMainContent(new Last10SongsLayout(MainContainerCommon.this,radioStation.getLastTenSongs()));            
                    break;
                case TabHostProvider.LINKS_ID:
                    mMainContentLayout.addMainContent(new LinksLayout(MainContainerCommon.this, radioStation.getStationLinks()));
                    break;
                case TabHostProvider.LISTEN_ID:
                    LastSong song = null;
                    RadioStation station = mRadioPlayer.getRadioStation();                    
                    // The Listen tab gets a song only when the player has a station and its call
                    // sign matches the result's ignoring case; otherwise ListenLayout receives
                    // null.
                    if (station != null && radioStation != null) {
                        String callSign = station.getCallSign();
                        String callSignAlt = radioStation.getCallSign();
                        if (callSign != null) {
                            if (callSignAlt.equalsIgnoreCase(callSign)) {
                                song = radioStation.getCurrentSong();
                            }
                        }
                    }
                    mMainContentLayout.addMainContent(new ListenLayout(MainContainerCommon.this,song));
                    break;
                case TabHostProvider.NEWS_ID:
                    mMainContentLayout.addMainContent(new NewsLayout(MainContainerCommon.this, radioStation.getRssFeedsItems()));
                    break;
                // An unknown tab id leaves the content without a tab body, but it is still
                // reattached.
                default :
                    break;
                }
                mLayout.addView(mMainContentLayout);
                mLayout.invalidate();
                mLayout.requestLayout();
            }
        });
    }

    
    private boolean directPlay() {
        boolean rc = true;
        // With no server URLs nothing starts and false is returned; otherwise the player gets the
        // station and this listener, and PlayerService is started.
        if (sSelectedRadioStation.getServersUrls().size() > 0) {
            mRadioPlayer.setRadioStation(sSelectedRadioStation);
            mRadioPlayer.setRadioPlayerListener(this);            
            startService(mServiceIntent);
        } else {
            rc = false;
        }
        return rc;
    }
    
    /**
     * Provisions the selected station when it has no server URLs yet and
     * starts playback, on a background thread
     **/
    public void startPlayer() {
        Runnable r = new Runnable() {
            @Override
            public synchronized void run() {
                try { 
                    // Server URLs are fetched through provisionRadioStation only when the station
                    // has none, then directPlay starts the service; all of this runs on a new
                    // thread, off the UI thread.
                    if (sSelectedRadioStation.getServersUrls().size() <= 0) {
                        sAppHandler.provisionRadioStation(sSelectedRadioStation);
                    }
                    directPlay();
                } catch (Exception e){
                }
            }   
        };
        (new Thread(r)).start();
    }
  
    public void stopPlayer() {
        // Stops playback and the player service together on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRadioPlayer.stopPlayer();
                stopService(mServiceIntent);
            }
        });
    }
        
    @Override
    public RadioStation getSelectedRadioStation() {
        return sSelectedRadioStation;
    }
    
    @Override
    public int getSelectedTab() {
        return this.mSelectedTab;
    }
   
    @Override
    public boolean isNewsFeatureAvailable() {
        return this.mNewsFeatureAvailable;
    }

    @Override
    public boolean isNowPlayingAvailable() {
        return mNowPlayingAvailable;
    }

    /**
     * Calls on the user selection tab event. It calls upon the sAppHandler to run the 
     * correct request if the tab selected is different from the previous one
     **/
    @Override
    public void onTabTouched(int tabId) {
        // Touching the tab already selected does nothing.
        if (mSelectedTab != tabId) {
            mSelectedTab = tabId;
            // Only tabs that wait for a network reply show the spinner; the Listen tab does not.
            if (tabId != TabHostProvider.LISTEN_ID) {
                mLoadingSpinner.show();
            }
            System.gc();
            runOnUiThread( new Runnable(){
                @Override
                public void run() {
                    handleTabTouched();
                }
            });
        }

    }
    
    private void handleTabTouched() {
        // Detaches the views, records the new tab, issues its data request, repaints the tab bar,
        // and reattaches; the tab body itself comes later through a *Received callback.
        mMainContentLayout.removeAllViews();
        mLayout.removeAllViews();
        mMainContentLayout.setSelectedTabId(mSelectedTab);
        updateTab();
        mMainContentLayout.repaintTabHostProvider(); 
        mLayout.addView(mMainContentLayout);
        mLayout.postInvalidate();
    }

    private void updateTab() {
        switch (mSelectedTab) {
        case TabHostProvider.LISTEN_ID:
            // Current song is requested only after tab setup and while the player is playing.
            if (mTabSet) {
                if (mRadioPlayer.isRadioPlaying()) {
                    sAppHandler.requestCurrentSong(sSelectedRadioStation);
                }
            }
            break;
        case TabHostProvider.LAST10SONGS_ID:
            // These tabs always request fresh data on each selection.
            sAppHandler.requestLastTenSongs(sSelectedRadioStation);            
            break;
        case TabHostProvider.LINKS_ID:            
            sAppHandler.requestStationLinks(sSelectedRadioStation);
            break;
        case TabHostProvider.NEWS_ID:
            sAppHandler.requestRadioStationRssFeeds(sSelectedRadioStation);
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Special key handling applies only on the Listen tab; other tabs use default handling.
        if (mSelectedTab == TabHostProvider.LISTEN_ID) {
            // While a stop is pending but the radio still plays, every key is consumed and the
            // activity is marked to finish once playback stops.
            if (mRadioPlayer.isStopRequeted() && mRadioPlayer.isRadioPlaying()) {
                this.mExitActivityOnRadioStopped = true;
                return true;
            }       
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);        
            // Volume keys change the music stream directly with no flags, so no volume UI is asked
            // for.
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE ,0);    
                return true;
                
            }
             if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                 audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER ,0);    
                  return true;
            }
            
        } 
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode,event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu building is left to the handler; true is returned even without one, so the menu is
        // still shown.
        if (sAppHandler != null) {
            sAppHandler.createMenuOptions(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (sAppHandler != null) {
            // The selection is always reported as handled.
            sAppHandler.onMenuItemSelected(this, item);
        }
        return true;
    }

    @Override
    public void handleNetworkError() {
        // Stops playback and shows the network-error toast on the UI thread.
        runOnUiThread( new Runnable() {
            @Override
            public synchronized void run() {
                mRadioPlayer.stopPlayer();
                Toast.makeText(MainContainerCommon.this, ResourceBundleSupport.getResourceString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }    
        });
    }

    @Override
    public void onMediaPlayerStateChanged(int previousState, int newState) {
        // Other states are ignored.
        switch (newState) {
            case IMediaPlayer.STATE_PLAYING:                    
                // The song is requested at once, since the timer only fires after a full period.
                sAppHandler.requestCurrentSong(sSelectedRadioStation);
                // Pairs with the stop when stopped, so periodic polling runs only while playback is
                // active.
                mNowPlayingTimer.start();                
                break;
            case IMediaPlayer.STATE_STOPPED:
                mNowPlayingTimer.stop();
                // Finishes the activity only if a key press during a pending stop asked for it;
                // the flag is cleared first.
                if (mExitActivityOnRadioStopped) {
                    mExitActivityOnRadioStopped = false;
                    finish();
                }
                break;
        }
    }

    @Override
    public void updateNowPlayingMetaData(String metaData) {
    }
}
