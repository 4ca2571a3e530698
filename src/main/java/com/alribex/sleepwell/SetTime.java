/*
 * Lets the user choose a sleep-timer length in minutes on a seek bar from 0 to 60, starting at 20.
 * The choice goes back to SleepWell as the "time" extra of the result intent. The label follows
 * the bar as it moves. The button reads the bar, sets the result and finishes, while Back only
 * shows a hint before closing.
 */
package com.alribex.sleepwell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class SetTime extends 
Activity{
	SeekBar settime;
	TextView text;
	Button button;
	int time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settime);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		text=(TextView) findViewById(R.id.text);
		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				time=settime.getProgress();
				Log.v("tag", "time:"+String.valueOf(time));
				Toast.makeText(SetTime.this, "在"+time+"后软件将自动停止音乐", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(SetTime.this,SleepWell.class);
				// The result code is 0, which SleepWell does not check; it only looks at whether
				// data is present.
				intent.putExtra("time", time);
				setResult(0,intent);
				finish();
			}
		});
		settime=(SeekBar) findViewById(R.id.settime);
		settime.setMax(60);
		settime.setProgress(20);
		// Shows progress over max, such as "20/60", followed by the minutes unit.
		text.setText(settime.getProgress()+"/"+settime.getMax()+"分钟");
		settime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar v) {
				time=v.getProgress();
			}
			
			public void onStartTrackingTouch(SeekBar v) {
				
			}
			
			public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
				text.setText(settime.getProgress()+"/"+settime.getMax()+"分钟");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reaches super without setResult, so SleepWell gets null data and falls back to the
		// 20 minutes this hint mentions.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Toast.makeText(this, "请选择合适自己的播放时间，默认在20分钟后自动停止音乐", Toast.LENGTH_LONG).show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
