package com.allemex.util;

import android.graphics.Bitmap;

import com.allemex.io.Connector;

import java.io.IOException;

/**
 * Fetches one image per request on a new thread and hands it to a listener. Each request's thread
 * runs its own copy holding that request's URL and listener.
 */
public final class AppResourceManager implements Runnable
{
	private ResourceDownloadListener resourceDownloadListener;
	private static AppResourceManager instance = null;
	private Thread mostRecent;
	private String fileUrl;
	private AppResourceManager() {}

	/**
	 * Lazy creation is not synchronized, so two threads calling this first may each build an
	 * instance.
	 */
	public static AppResourceManager getInstance() 
	{
		if (instance == null) {
			instance = new AppResourceManager();
		}
		return instance;
	}
	
	public synchronized void requestImageFromNetwork(String fileUrl,ResourceDownloadListener resourceDownloadListener)
	{
		AppResourceManager request = new AppResourceManager();
		request.fileUrl=fileUrl;
		request.resourceDownloadListener=resourceDownloadListener;
		start(request);
	}
	@Override
	public void run() {
		Bitmap image=null;
		try 
		{
			image=Connector.requestServerImage(fileUrl);
		}
		catch (IOException e) 
		{
			Logger.log("AppResourceManager  IOException=="+e.getMessage());
		}
	
		// Nothing is delivered on IOException or an undecodable image. The callback runs on the
		// download thread, not the UI thread.
		if(resourceDownloadListener!=null && image!=null)
		{
			resourceDownloadListener.resourceHasBeenDownloaded(image);
		}
	}
	private void cancel() 
	{
		if (mostRecent != null) 
		{
	
			// Dropping the reference does not stop the thread; it runs to completion and may still
			// call its listener.
			mostRecent = null;
		}
	}
	private void start(AppResourceManager request) 
	{
		cancel();
		mostRecent = new Thread(request);
		mostRecent.start();
	}
}
