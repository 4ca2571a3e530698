/*
 * Main menu of a sleep-music app: four image buttons open PlayActivity with a music type and
 * title, and the others open help, toggle airplane mode, or start SetTime to choose a shut-off
 * delay. onCreate also starts the ad service and wires every listener. It sets ad panel visibility
 * from online config flags and a stored date value. The minutes returned by SetTime start a
 * timeThread that kills the process when it wakes, and a newer result interrupts the older thread.
 * Back asks for confirmation and likewise ends the process.
 */
package com.alribex.sleepwell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrivex.adscast.banner.AdkManager;
import com.mobclick.android.MobclickAgent;
import com.waps.AdView;
import com.waps.AppConnect;

public class SleepWell extends Activity implements View.OnClickListener{
	ImageButton spa,hipnosis,aray,fivedeep,autopoweroff,flymode,help;
	Vibrator vb;
	/**
	 * One intent to PlayActivity is reused by every music button; each click overwrites its "type"
	 * and "name" extras before starting it.
	 */
	Intent intent;
	int time=0;
	/**
	 * Timer currently counting down, or null before the first SetTime result.
	 */
	timeThread tt;
	static{
		AdkManager.initialParam(0L, "YOUR_LANRIVEX_APP_KEY");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepwell);
        intent=new Intent(this,PlayActivity.class);
        AppConnect.getInstance(this);
        AppConnect.getInstance(this).setPushIcon(R.drawable.ab);
        String wap=MobclickAgent.getConfigParams(this, "万普广告");
        String del=MobclickAgent.getConfigParams(this, "去广告");
        Log.v("tag", "del:"+del);
        MobclickAgent.updateOnlineConfig(this);
        Log.v("tag", "wap:"+wap);
      //启动广告service
  		Intent intent1 = new Intent(SleepWell.this,AdService.class);
  		startService(intent1);
  		dpAd=(LinearLayout) findViewById(R.id.dpAd);
  		wapsAd=(LinearLayout) findViewById(R.id.wapsAd);
  		wapsAd2=(LinearLayout) findViewById(R.id.wapsAd2);
  		new AdView(this,wapsAd2).DisplayAd(30);
  		delAd=(Button) findViewById(R.id.delAd);
  		delAd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(SleepWell.this,DelAd.class);
				startActivity(intent);
			}
		});
  		if(wap.equals("on")){
  			wapsAd.setVisibility(View.VISIBLE);
  			dpAd.setVisibility(View.GONE);
  		}else{
  			wapsAd.setVisibility(View.VISIBLE);
  			dpAd.setVisibility(View.GONE);
  		}
  		Time t=new Time();
  		t.setToNow();
  		long now=t.toMillis(false);
  		Log.v("tag", "now:"+String.valueOf(now));
  		Time t1=new Time();
  		t1.set(0,0,20,23, 7, 2011);
		long tito=t1.toMillis(false);
		Log.v("tag", "tito:"+String.valueOf(tito));
  		Cursor c=null;
  		int ad=0;
  		try {
			 // A non-zero "date" in the first row hides the ad views below. Any throw, including
			 // one from a null cursor, leaves ad at 0 and closes the cursor when one exists.
			 c=helper.queryDate();
			if(c.moveToNext()){
				ad=c.getInt(c.getColumnIndex("date"));
			}
			c.close();
		} catch (Exception e) {
			if(c!=null)
				c.close();
		}
  		if(ad!=0){
  			delAd.setVisibility(View.GONE);
  			dpAd.setVisibility(View.GONE);
  			wapsAd.setVisibility(View.GONE);
  		}
  		// This runs after the stored-date check, so the online flag read into del alone decides
  		// whether the button shows.
  		if(del.equals("on")){
  			delAd.setVisibility(View.VISIBLE);
  			Log.v("tag", "i got the VISIBLE");
  		}else{
  			delAd.setVisibility(View.GONE);
  		}
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        vb=(Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        spa=(ImageButton) findViewById(R.id.spa);
        hipnosis=(ImageButton) findViewById(R.id.hipnosis);
        aray=(ImageButton) findViewById(R.id.aray);
        fivedeep=(ImageButton) findViewById(R.id.fivedeep);
        autopoweroff=(ImageButton) findViewById(R.id.autopoweroff);
        flymode=(ImageButton) findViewById(R.id.flymode);
        help=(ImageButton) findViewById(R.id.help);
        spa.setOnClickListener(this);
        hipnosis.setOnClickListener(this);
        aray.setOnClickListener(this);
        fivedeep.setOnClickListener(this);
        autopoweroff.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vb.vibrate(60);
				Intent intenttosettime=new Intent(SleepWell.this,SetTime.class);
				// Request code 0 sends the result to the case 0 branch of onActivityResult.
				startActivityForResult(intenttosettime,0);
			}
		});
        flymode.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the current setting with 0 as default, so a missing value counts as off;
				// offLine then writes the opposite state.
				boolean airplaneModeOn=Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)==1;
				if(airplaneModeOn){
					offLine(airplaneModeOn);
					vb.vibrate(60);
					Toast.makeText(getApplicationContext(), "正在切换为通话模式,请稍等...", Toast.LENGTH_SHORT).show();
				}else{
					offLine(airplaneModeOn);
					vb.vibrate(60);
					Toast.makeText(getApplicationContext(), "正在切换为飞行模式,请稍等...", Toast.LENGTH_SHORT).show();
				}
			}
		});
        help.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				vb.vibrate(60);
				Intent intent =new Intent(SleepWell.this,Help.class);
				startActivity(intent);
			}
		});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case 0:
			Log.v("tag", "onActivityResult");
			// A new choice replaces the timer that is still running.
			if(tt!=null){
				tt.interrupt();
			}
			// Data is null when SetTime closed through Back without a result, so the default of 20
			// minutes is used; resultCode plays no part.
			if(data==null){
				time=20;
				tt=new timeThread(time);
				tt.start();
			}else{
				Bundle bundle=data.getExtras();
				// A missing extra gives 0 minutes, which makes the thread sleep zero ms.
				time=bundle.getInt("time",0);
				tt=new timeThread(time);
				tt.start();
			}
			break;

		default:
			break;
		}
    }
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spa:
			vb.vibrate(60);
			// Types 1 to 4 tell the four music buttons apart, and the name extra carries the
			// matching title.
			intent.putExtra("type", 4);
			intent.putExtra("name", "spa音乐疗法");
			startActivity(intent);
			break;
		case R.id.aray:
			vb.vibrate(60);
			intent.putExtra("type", 1);
			intent.putExtra("name", "α声波潜意识疗法");
			startActivity(intent);
			break;
		case R.id.hipnosis:
			vb.vibrate(60);
			intent.putExtra("type", 2);
			intent.putExtra("name", "催眠疗法");
			startActivity(intent);
			break;
		case R.id.fivedeep:
			vb.vibrate(60);
			intent.putExtra("type", 3);
			intent.putExtra("name", "5倍深度睡眠");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	// Toggles airplane mode: passing true (currently on) switches it off, false switches it on
	public void offLine(boolean airplaneModeOn) {
		  Intent intent = new Intent(android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED);
		  Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,airplaneModeOn ?0 : 1);
		  // The broadcast announces the changed setting after the write; the intent carries only
		  // the action, no extras.
		  sendBroadcast(intent);
		  Log.v("tag", String.valueOf(airplaneModeOn));
		 }
	/**
	 * Background timer that ends the whole process after the given number of minutes, stopping
	 * playback with it. A new thread is started for every result from SetTime, and the one
	 * before it is interrupted.
	 */
	public class timeThread extends Thread{
		int time;
		public timeThread(int time) {
			this.time=time;
		}
		public void run() {
			super.run();
			try {
				// Minutes become milliseconds: 20 gives 20*60*1000 = 1,200,000 ms. An interrupt
				// during the sleep jumps to the catch, so a replaced timer never reaches
				// killProcess.
				sleep(time*60*1000);
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the AppConnect.getInstance calls made in onCreate.
		AppConnect.getInstance(this).finalize();
	}
	LinearLayout dpAd,wapsAd,wapsAd2;
	Button delAd;
	/**
	 * Built during field initialization with this activity as context, so it exists before
	 * onCreate queries it.
	 */
	DBHelper helper=new DBHelper(this);
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics library sees each foreground period.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("确认退出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			
			builder.create().show();
			// Returning false without calling super keeps the activity open. Only the confirm
			// button ends the process, and cancel just closes the dialog.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
