/*
 * Bridges the main screen and ConnectionManager. The constructor fills in the app name and user
 * agent, gives KeyedStore its context, registers itself as the connection listener and asks for
 * the theme. The theme reply stores the theme and chains the stations request. Each station reply
 * is re-posted through mHandler to mMainContainer, and the request methods pass straight through
 * to ConnectionManager. The colour and background getters read the stored theme and fall back to
 * app resources while it is absent. The static sSelectedRadioStation is read by the menu and by
 * the share dialog.
 */
package com.allemex.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.solbetec.playercorelib.R;
import com.allemex.data.persistent.KeyedStore;
import com.allemex.data.resource.Resource;
import com.allemex.domain.AppTheme;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.ThemeList;
import com.allemex.io.ConnectionListener;
import com.allemex.io.ConnectionManager;
import com.allemex.ui.container.MainContainerCommon;
import com.allemex.util.StringUtil;

/**
 * Handles the radio related requests of the main screen and its menu events. Requests go one at a
 * time through ConnectionManager, so the stations list is asked for once the theme has come back.
 * Replies come on the manager's worker thread and are handed to the main screen on the UI thread,
 * after its onCreate has finished.
 */
public class AppHandler implements ConnectionListener {
	/**
	 * These item ids are given to the menu in createMenuOptions and matched again in
	 * onMenuItemSelected.
	 */
	private static final int MENU_WEBSITE = 1;
	private static final int MENU_QUIT = 2;

	public static RadioStation sSelectedRadioStation;
	private static AppHandler sInstance;

	private final Context mContext;
	/**
	 * A Handler made without a Looper posts to the thread that built it, so AppHandler must be
	 * constructed on the main thread for the re-posted replies to reach the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private MainContainerCommon mMainContainer;
	private AppTheme mAppTheme;

	public AppHandler(Context context) {
		// getInstance returns the most recently built instance, and null before any has been
		// built.
		sInstance = this;
		mContext = context;
		Resources res = context.getResources();
		Resource.APP_NAME = res.getString(R.string.APP_NAME);
		// For example, an APP_NAME of "Radio" gives the user agent "Radio Android".
		Resource.USER_AGENT = Resource.APP_NAME + " Android";
		KeyedStore.instance().setContext(context);
		// The listener is registered before the theme request goes out, so the reply has somewhere
		// to land.
		ConnectionManager.getInstance().setConnectionListener(this);
		ConnectionManager.getInstance().requestAppTheme(res.getString(R.string.APP_THEME_URL));
	}

	public static AppHandler getInstance() {
		return sInstance;
	}

	public void setMainContainer(MainContainerCommon mainContainer) {
		mMainContainer = mainContainer;
	}

	@Override
	public void appThemeReceived(AppTheme appTheme) {
		// Unlike the station replies, this reply is not posted; it only stores the theme and
		// starts the next request.
		mAppTheme = appTheme;
		ConnectionManager.getInstance().requestStationsListContent(mContext.getString(R.string.STATIONS_URL));
	}

	@Override
	public void radioStationsReceived(final RadioStationsList stationsListReceived) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// mMainContainer must be set through setMainContainer before this runs, since the
				// posted task calls it directly.
				mMainContainer.radioStationsReceived(stationsListReceived);
			}
		});
	}

	@Override
	public void radioStationCurrentSongReceived(final RadioStation radioStation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.radioStationCurrentSongReceived(radioStation);
			}
		});
	}

	@Override
	public void radioStationLastTenSongsReceived(final RadioStation radioStation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.radioStationLastTenSongsReceived(radioStation);
			}
		});
	}

	@Override
	public void radioStationLinksReceived(final RadioStation radioStation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.radioStationLinksReceived(radioStation);
			}
		});
	}

	@Override
	public void radioStationRssFeedsReceived(final RadioStation radioStation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.radioStationRssFeedsReceived(radioStation);
			}
		});
	}

	@Override
	public void radioStationAdvertisementReceived(final RadioStation radioStation) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.radioStationAdvertisementReceived(radioStation);
			}
		});
	}

	/**
	 * The loading message, theme list and server replies are accepted here and dropped.
	 */
	@Override
	public void loadingMessageReceived(LoadingMessage loadingMessage) {
	}

	@Override
	public void themeContentListReceived(ThemeList themeList) {
	}

	@Override
	public void radioStationServersReceived(RadioStation radioStation) {
	}

	/**
	 * A stations list that can't be had leaves the main screen to build its default station.
	 */
	@Override
	public void handleException(final Exception exception, final int command) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMainContainer.handleException(exception);
				// For any other command the main screen only sees the exception; a failed stations
				// list is also passed on as a null list.
				if (command == Resource.CMD_STATIONS_LIST) {
					mMainContainer.radioStationsReceived(null);
				}
			}
		});
	}

	public void requestCurrentSong(RadioStation radioStation) {
		ConnectionManager.getInstance().requestCurrentSong(radioStation);
	}

	public void requestLastTenSongs(RadioStation radioStation) {
		ConnectionManager.getInstance().requestLastTenSongs(radioStation);
	}

	public void requestRadioStationRssFeeds(RadioStation radioStation) {
		ConnectionManager.getInstance().requestRadioStationRssFeeds(radioStation);
	}

	public void requestStationLinks(RadioStation radioStation) {
		ConnectionManager.getInstance().requestRadioStationLinks(radioStation,
				mContext.getString(R.string.PLAYER_ADMIN_URL),
				mContext.getString(R.string.PLAYER_WEB_ADMIN_STATION_CONFIG));
	}

	/**
	 * Runs on the calling thread and returns once the station's servers are known or have failed.
	 */
	public void provisionRadioStation(RadioStation radioStation) {
		ConnectionManager.getInstance().provisionRadioStation(radioStation);
	}

	/**
	 * Opens the URL in a viewer.
	 */
	public void requestWebConnection(String url) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public int getTextColor() {
		// A missing theme and a missing colour in the theme both lead to the resource default. For
		// example, a theme text colour of "1,2,3" is converted by StringUtil, while having no
		// theme gives R.integer.TEXT_COLOR.
		return themeColor(mAppTheme == null ? null : mAppTheme.getTextColor(), R.integer.TEXT_COLOR);
	}

	public int getTabSelectedColor() {
		return themeColor(mAppTheme == null ? null : mAppTheme.getTabBarSelectedColor(), R.integer.TAB_SELECTED_COLOR);
	}

	public int getTabNonSelectedColor() {
		return themeColor(mAppTheme == null ? null : mAppTheme.getTabBarNonSelectedColor(),
				R.integer.TAB_NON_SELECTED_COLOR);
	}

	/**
	 * The theme's "r,g,b" colour, else the app's own.
	 */
	private int themeColor(String themeColor, int defaultColorId) {
		return themeColor != null ? StringUtil.stringColorToIntColor(themeColor)
				: mContext.getResources().getInteger(defaultColorId);
	}

	public String getBackgroundName() {
		// This uses the same fallback as the colours: the theme's name is returned only when both
		// the theme and its name are present.
		if (mAppTheme != null && mAppTheme.getBackgroundName() != null) {
			return mAppTheme.getBackgroundName();
		}
		return mContext.getString(R.string.BACKGROUND_NAME);
	}

	public void createMenuOptions(Menu menu) {
		menu.add(Menu.NONE, MENU_WEBSITE, Menu.NONE, R.string.WEBSITE);
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, R.string.QUIT);
	}

	public void onMenuItemSelected(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_WEBSITE:
			// sSelectedRadioStation must be set before the menu is used.
			requestWebConnection(sSelectedRadioStation.getWebSiteUrl());
			break;
		case MENU_QUIT:
			mMainContainer.stopPlayer();
			activity.finish();
			break;
		}
	}

	public void removeAllListeners() {
		// Detaches this handler from ConnectionManager; building a new AppHandler registers again.
		ConnectionManager.getInstance().setConnectionListener(null);
	}
}
