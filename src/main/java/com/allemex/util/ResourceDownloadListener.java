/*
 * Callback that receives a bitmap once a download yields one.
 */
package com.allemex.util;

import android.graphics.Bitmap;

public interface ResourceDownloadListener
{
	public abstract void resourceHasBeenDownloaded(Bitmap resourceBitmap);
}
