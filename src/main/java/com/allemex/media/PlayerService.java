/*
 * Android service whose start and destroy calls start and stop the shared RadioPlayer; onBind
 * returns null, so it cannot be bound.
 */
package com.allemex.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlayerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {		
		RadioPlayer.getPlayer().stopPlayer();	
	}

	@Override
	public void onStart(Intent intent, int startid) {
		RadioPlayer.getPlayer().startPlayer();
	}
}
