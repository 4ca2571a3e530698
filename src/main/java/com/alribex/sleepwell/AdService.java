/*
 * Runs a background thread that, every thirty minutes, picks a push icon and asks AppConnect for a
 * push ad. onCreate chooses the icon from whether the current second is even and starts the loop.
 * onDestroy clears the shared running flag and starts the service again. onBind returns null, so
 * the service is only started, never bound.
 */
package com.alribex.sleepwell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.waps.AppConnect;

public class AdService extends Service{

	/**
	 * Volatile so the loop thread sees onDestroy's write; it is checked only before each fetch,
	 * not during the sleep.
	 */
	volatile boolean running = true;

	
	/**
	 * Set once in onCreate and never refreshed, so getPush picks the same icon on every cycle.
	 */
	Time time;
	
	@Override
	public void onCreate() {
		super.onCreate();
		time = new Time();
		time.setToNow();
		if(time.second % 2 == 0){
			AppConnect.getInstance(this).setPushIcon(R.drawable.ab);
		}else {
			AppConnect.getInstance(this).setPushIcon(R.drawable.fru);
		}
        Thread thread = new Thread() {
			@Override
			public void run() {
                Log.v("tag", "onCreate");
                try {
                 while(running) {
                 	getPush();
                    // Thirty minutes: 1000 × 60 × 30 = 1,800,000 ms. An interrupt during the sleep
                    // ends the loop through the catch below.
                    sleep(1000*60*30);
                    Log.v("tag", "caculate");
                 }
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
            }
			private void getPush() {
				if(time.second % 2 == 0){
					AppConnect.getInstance(AdService.this).setPushIcon(R.drawable.ab);
				}else {
					AppConnect.getInstance(AdService.this).setPushIcon(R.drawable.fru);
				}
				AppConnect.getInstance(AdService.this).getPushAd();
				
			}
        };
        thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This instance's thread ends when it next wakes; the restarted service runs its own.
		running = false;
		Intent intent = new Intent(this,AdService.class);
		startService(intent);
		Log.v("tag", "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v("tag", "onStart");
	}

	@Override

	public IBinder onBind(Intent intent) {
		Log.v("tag", "onBind");
		return null;
	}
}
