package com.allemex.ui.util;

import android.content.Context;

import com.solbetec.playercorelib.R;
import com.allemex.domain.Advertisement;
import com.allemex.domain.LastSong;
import com.allemex.domain.RadioStation;
import com.allemex.ui.widget.ShareDialog;

/**
 * Content built for the layouts: the ad's HTML and the share dialog of a song.
 */
public final class LayoutUtil {

	private LayoutUtil() {
	}

	/**
	 * The ad image inside a link to the ad's target.
	 */
	public static String generateAdHtmlData(Advertisement advertisement) {
		// Both links go in unescaped. A null ad link, which the reader can return, gives
		// href="null".
		return "<html><body style=\"margin:0;padding:0\"><a href=\"" + advertisement.getAdLink() + "\"><img src=\""
				+ advertisement.getImageLink() + "\" width=\"100%\"/></a></body></html>";
	}

	/**
	 * Offers the song to the apps that share plain text. Facebook targets get the song's product
	 * URL, or else the station's web site.
	 */
	public static void runShareSongDialog(Context context, LastSong song) {
		RadioStation station = AppHandler.sSelectedRadioStation;
		// Needs a selected station. A title A by X on station S gives "A by X on S".
		String text = song.getSongTitle() + " by " + song.getArtisteName() + " on " + station.getName();
		String shareUrl = song.getProductUrl() != null ? song.getProductUrl() : station.getWebSiteUrl();
		new ShareDialog(context, context.getString(R.string.SHARE_SONG), text, shareUrl).show();
	}
}
