/*
 * Callback contract through which ConnectionManager hands parsed server results back, with one
 * method per kind of request. Request results arrive on the worker thread that start() created,
 * while provisionRadioStation reports errors on its caller's thread.
 */
package com.allemex.io;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.ThemeList;

public interface ConnectionListener {
	
    void 			loadingMessageReceived(LoadingMessage loadingMessageReceived);
    void 		 	themeContentListReceived(ThemeList loadingMessageReceived);
    void 			radioStationsReceived(RadioStationsList stationsListReceived);
    void 			radioStationLinksReceived(RadioStation radioStation);
    void 	 		radioStationAdvertisementReceived(RadioStation trackReceived);
    void 			radioStationLastTenSongsReceived(RadioStation song);
    void 			radioStationCurrentSongReceived(RadioStation song);
    void 			radioStationServersReceived(RadioStation servers);
    void 			radioStationRssFeedsReceived(RadioStation radioStation);
    void 			appThemeReceived(AppTheme appTheme);
    /**
     * command is ConnectionManager's numeric request code, and provisionRadioStation failures use
     * the servers-list code 12.
     */
    void 			handleException(Exception exception, int command);
    
}
