/*
 * Shows a non-cancelable alert and, once the user presses OK, asks the activity manager to restart
 * the package and then kills the app's own process. onUnCaughtException only posts this work to
 * the Handler, so it can be called from any thread, and the dialog runs on the thread that built
 * the object.
 */
package com.allemex.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;

import com.allemex.data.resource.Resource;

public class UnCaughtExceptionHandler
{
	private Context context;
	
	/**
	 * The Handler binds to the Looper of the constructing thread, so this object must be built on
	 * a Looper thread, normally the UI thread, for the dialog to appear there.
	 */
	final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() 
    {
        public void run() 
        {
        	onExitMessage("A problem has occurred, the application will be terminated, you can restart it");
        }
    };
	public UnCaughtExceptionHandler(Context c)
	{
		context=c;
	}
	private void onExitMessage(String message)
	{
	        new AlertDialog.Builder(context)
	        .setTitle(Resource.APP_NAME)
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	        {

				public void onClick(DialogInterface dialog, int which)
				{
					// Errors from the restart call are only logged.
					try
					{
						ActivityManager activityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE);	 
						activityManager.restartPackage(context.getPackageName());
					}
					catch(Exception e)
					{
						Logger.log("onExitMessage----Exception e=="+e.getMessage());
					}
					// restartPackage no longer ends the caller's own process, so the app ends itself.
					Process.killProcess(Process.myPid());
				}
	        })
	        .setCancelable(false)
	        .create().show();
	}
	public void onUnCaughtException()
	{
		mHandler.post(mUpdateResults);
	}
}
