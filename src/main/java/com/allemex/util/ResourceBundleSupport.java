/*
 * Resolves localized strings from Android resources through a context kept in a static field, and
 * fills a caller's table with the radio-station status labels.
 */
package com.allemex.util;

import android.content.Context;

import com.solbetec.playercorelib.R;

import java.util.Hashtable;

public final class ResourceBundleSupport
{
	public static Context mContext;

	public static Hashtable<String,String> getRadioStationLocalizationString(Hashtable<String,String> ht)
	{
		ht.put("CONNECTED",getResourceString(R.string.LOCAL_CONNECTED));
		ht.put("DISCONNECTED",getResourceString(R.string.LOCAL_DISCONNECTED));
		ht.put("CONNECT_IMPOSSIBLE",getResourceString(R.string.LOCAL_CONNECT_IMPOSSIBLE));
		ht.put("BUFFERING",getResourceString(R.string.LOCAL_BUFFERING));
		return ht;
	}
	public static String getResourceString(int keyId)
	{
		return getResourceString(mContext, keyId);
	}
	public static String getResourceString(Context context, int keyId)
	{
		// Each call with an explicit context replaces the stored one, so the one-argument overload
		// needs at least one such call to have run first.
		mContext=context;
		return context.getResources().getString(keyId);
	}
	public static Context getAppContext()
	{
		return mContext;
	}
}
