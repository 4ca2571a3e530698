/*
 * Plays one of four looping sleep tracks chosen by the "type" extra, with seek and volume bars.
 * onCreate calls init to create the MediaPlayer and set the description, then reads the duration
 * to set the seek bar's range and the "m:s" label. It also starts playbackThread, which sends
 * message 0 every 800 ms while isplaying is true, and the handler moves the elapsed label and seek
 * bar to the player's position. The play button toggles start and pause, and onDestroy stops the
 * thread before releasing the player.
 */
package com.alribex.sleepwell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class PlayActivity extends Activity{
	MediaPlayer mediaPlayer;
    /**
     * Indexed by type minus one in init: type 1 plays music[0] and type 4 plays music[3].
     */
    int [] music = new int []{
    		R.raw.aray,R.raw.hypnosis,R.raw.fivedeep,R.raw.spa
    };
    TextView title;
	TextView elapsedText;
	TextView durationText;
	TextView volumeTextView;
	SeekBar volumeBar;
	SeekBar musicBar;
	/**
	 * Track length in milliseconds, read once after init; it is also the seek bar's maximum.
	 */
	int mpDuration;
	int minu1;
	int minu2;
	int second1;
	int second2;
	Handler handler;
	AudioManager audioManager;
	ImageButton play;
	/**
	 * Written by the UI thread on play, pause and destroy, and read by playbackThread; volatile
	 * makes those writes visible to it.
	 */
	volatile boolean isplaying = false;
	thread playbackThread;
	TextView introduce;
	LinearLayout wapsAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playactivity);
		wapsAd = (LinearLayout)findViewById(R.id.waps);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		introduce = (TextView)findViewById(R.id.introduce);
		Intent intent = getIntent();
		// getExtras() must be non-null, so the launching intent has to carry the "type" extra.
		int type = intent.getExtras().getInt("type");
		String name = intent.getStringExtra("name");
		Log.v("tag", String.valueOf(type));
		title = (TextView)findViewById(R.id.title);
		title.setText(name);
		// Must come before setLooping and getDuration below, which use the player that init
		// creates; a type outside 1 to 4 leaves mediaPlayer null.
		init(type);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
         mediaPlayer.setLooping(true);
         mpDuration = mediaPlayer.getDuration();
         //得到系统最大音量
         volumeBar = (SeekBar) this.findViewById(R.id.volume);
		// Progress is counted in the stream's volume steps, so each bar position maps one-to-one
		// onto a STREAM_MUSIC level.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		//得到系统当前音量
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		/****音量******/
		volumeTextView = (TextView) this.findViewById(R.id.volumeTextView);
		volumeTextView.setText("音量：" + volumeBar.getProgress() + "/"
				+ volumeBar.getMax());
		volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume changes only when the drag ends, and flags 0 means no system volume
				// UI is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeBar.getProgress(),
						0);
				volumeTextView.setText("音量："
						+ volumeBar.getProgress() + "/" + volumeBar.getMax());
			}
		});     
			musicBar = (SeekBar)findViewById(R.id.music);
			musicBar.setMax(mpDuration);
			elapsedText = (TextView)findViewById(R.id.t1);
			durationText = (TextView)findViewById(R.id.t2);
			// Integer math on milliseconds: 185000 ms gives 185000/60000 = 3 minutes and
			// 185000%60000/1000 = 5 seconds, shown as "3:5" with no zero padding, since Math.round
			// already receives an int.
			minu2 = mpDuration/60000;
		    second2 = Math.round(mpDuration%60000/1000);
		    Log.v("tag","minu:"+String.valueOf(minu2));
		    Log.v("tag","second:"+String.valueOf(second2));
			elapsedText.setText("0:0");
			durationText.setText(minu2 + ":" + second2);
			
		    
			// Created on the UI thread, so handleMessage runs there and may touch views even
			// though the messages come from playbackThread.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					minu1 = mediaPlayer.getCurrentPosition()/60000;
					second1 = Math.round(mediaPlayer.getCurrentPosition()%60000/1000);
					elapsedText.setText(minu1 + ":" + second1);
					// The seek bar's maximum is mpDuration, so its progress is the position in
					// milliseconds.
					musicBar.setProgress(mediaPlayer.getCurrentPosition());
					Log.v("tag",String.valueOf(mediaPlayer.getCurrentPosition()));
					Log.v("tag",String.valueOf(mpDuration));
					
				}
			};
			 playbackThread = new thread();
				playbackThread.start();

	        musicBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}              
				@Override 
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				     
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Progress is in milliseconds, so it goes straight to seekTo, and the label is
					// refreshed at once instead of waiting for the next tick.
					mediaPlayer.seekTo(seekBar.getProgress());
					minu1 = mediaPlayer.getCurrentPosition()/60000;
					second1 = Math.round(mediaPlayer.getCurrentPosition()%60000/1000);
				    elapsedText.setText(minu1 + ":" + second1);
				
				}
			});
		play = (ImageButton)findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isplaying drives both the button icon and whether playbackThread polls the
				// player.
				if(!isplaying){
					mediaPlayer.start();
					isplaying = true;
					play.setImageResource(R.drawable.stop);
				}else{
					mediaPlayer.pause();
					isplaying = false;
					play.setImageResource(R.drawable.play);
				}
			}
		}); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isplaying keeps playbackThread out of its reporting loop after the player
		// stops. The thread is ended before the player is released, and its last update dropped.
		isplaying = false;
		playbackThread.interrupt();
		try {
			playbackThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Removes any tick still queued, so handleMessage does not run against the released
		// player.
		handler.removeMessages(0);
		mediaPlayer.stop();
		mediaPlayer.release();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	public void init(int type){
		switch(type) {
		case 1:
			// The old player is released first; MediaPlayer.create then makes the new one.
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, music[0]);
			}else {
				mediaPlayer = MediaPlayer.create(this, music[0]);
			}
			introduce.setText("潜意识指的就是潜藏在我们一般意识底下的一股神秘力量，是相对于“意识”的一种思想。潜意识也是人类原本具备却忘了使用的能力，这种能力我们称为“潜力”，也就是存在但却未被开发与利用的能力。潜能的动力深藏在我们的深层意识当中，也就是我们的潜意识。α波能帮助我们大脑调节，更容易入睡。");
			break;
		case 2:
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, music[1]);
			}else {
				mediaPlayer = MediaPlayer.create(this, music[1]);
			}
			introduce.setText("催眠疗法不仅在于能缓解心理压力及促使身体放松，更重要的在于通过独特的BBT技术（Binaural Beats Technology，双音拍技术）可以直接作用于睡眠控制中心，促使脑波频率的转换，诱导人体快速进入深睡状态。科学研究发现，30分钟的θ波状态可以减少多达4个小时的睡眠需求，相当于4个小时的正常睡眠。");
			break;
		case 3:
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, music[2]);
			}else {
				mediaPlayer = MediaPlayer.create(this, music[2]);
			}
			introduce.setText("我们的大脑，不论行动坐卧或是睡觉，都会不断的产生「电流脉冲」，这些电流也就是所谓的「脑波」。熟睡时出现 SleepUp！的原理通过播放带有α波和δ波的音频，先通过α波令使用者身心放松，再将使用者的脑波逐步调整至与δ波同步（也就是熟睡状态），来获得深度睡眠SleepUp！的效果");
			break;
		case 4:
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, music[3]);
			}else {
				mediaPlayer = MediaPlayer.create(this, music[3]);
			}
			introduce.setText("科学家认为，当人处在优美悦耳的音乐环境之中，可以改善神经系统、心血管系统、内分泌系统和消化系统的功能。促使人体分泌一种有利于身体健康的活性物质，可以调节体内血管的流量和神经传导。另一方面，音乐声波的频率和声压会引起心理上的反应。良性的音乐能提高大脑皮层的兴奋性，可以改善人们的情绪，激发人们的感情，振奋人们的精神。同时有助于消除心理、社会因素所造成的紧张、焦虑、忧郁、恐怖等不良心理状态，提高应激能力。慢慢放松身体，熟睡在这些美妙的音乐当中吧。");
			break;
		}
	}
	/**
	 * Polls the player and posts a UI update while playback runs, until onDestroy interrupts it.
	 */
	public class thread extends Thread{

		@Override
		public void run() {
			super.run();
			// When isplaying is false or the player has stopped, this outer loop repeats at once
			// without sleeping, checking the interrupt flag on each pass.
			while(!isInterrupted()){
				if(isplaying){
					while(mediaPlayer != null&&mediaPlayer.isPlaying()){    //判断是否为空和是否在播放
					try {
						sleep(800);
					} catch (InterruptedException e) {
					   // An interrupt during the sleep clears the interrupt flag, so returning
					   // here is what ends the thread; the outer check catches interrupts that
					   // arrive between sleeps.
					   return;}
					// Sends message 0, the same value that onDestroy's removeMessages(0) clears.
					handler.sendEmptyMessage(0);                    //发送消息
					}
				
				}
			}
	
	 
	}

}
}
