/*
 * A Robolectric test that goes from the main screen to the player. It checks that each of the four
 * therapy buttons starts PlayActivity with type 1 to 4 and the matching name. It then opens the
 * player with the last intent (spa, type 4) and drives it. MediaPlayer is shadowed with a 185 000
 * ms track. Playback is started, run until the position label shows 1:5, paused, sought to 61 000
 * ms, and the volume is set. Finally the activity is destroyed to check that its playback thread
 * ends.
 */
package com.alribex.sleepwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waps.AppConnect;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	String text(PlayActivity play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	/**
	 * setProgress alone does not call onStopTrackingTouch, so the test calls it on the registered
	 * listener itself, as a finished user drag would.
	 */
	void drag(PlayActivity play, int id, int progress) {
		SeekBar bar = (SeekBar) play.findViewById(id);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	// PlayActivity's playback thread spins until the screen is destroyed, so it is opened once here
	@Test
	public void therapyButtonsOpenPlayerThatPlaysSeeksAndSetsVolume() throws Exception {
		// The singleton is finalized first so that state from an earlier test in the same process
		// does not carry over.
		AppConnect.getInstance(RuntimeEnvironment.getApplication()).finalize();
		SleepWell main = Robolectric.buildActivity(SleepWell.class).setup().get();
		int[] buttons = { R.id.aray, R.id.hipnosis, R.id.fivedeep, R.id.spa };
		String[] names = { "α声波潜意识疗法", "催眠疗法", "5倍深度睡眠", "spa音乐疗法" };
		Intent intent = null;
		// When the loop ends, intent holds the last started activity, the one for the spa button,
		// which opens the player below.
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("type", 0));
			assertEquals(names[i], intent.getStringExtra("name"));
		}

		// Every data source reports a 185 000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(185000, 0));
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity play = controller.get();
		assertEquals("spa音乐疗法", text(play, R.id.title));
		assertTrue(text(play, R.id.introduce).startsWith("科学家认为"));
		// Labels show minutes and seconds without zero padding, so 185 s appears as 3:5 and 0 s as
		// 0:0.
		assertEquals("3:5", text(play, R.id.t2));
		assertEquals("0:0", text(play, R.id.t1));

		ImageButton button = (ImageButton) play.findViewById(R.id.play);
		Thread.sleep(500);
		button.performClick();
		assertTrue(play.mediaPlayer.isPlaying());
		assertEquals(R.drawable.stop, shadowOf(button.getDrawable()).getCreatedFromResId());
		// the playback thread reports every 800 ms of real time: wait up to three seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		// Polls up to 60 times at 50 ms, giving the real-time playback thread a chance to post its
		// update and the main looper a chance to run it.
		for (int i = 0; i < 60 && !text(play, R.id.t1).equals("1:5"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("1:5", text(play, R.id.t1));
		// The seek bar holds ms, so 65 s is 65 000.
		assertEquals(65000, ((SeekBar) play.findViewById(R.id.music)).getProgress());
		button.performClick();
		assertFalse(play.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The player seeks to the dragged value, as the position check below shows.
		drag(play, R.id.music, 61000);
		ShadowLooper.idleMainLooper();
		assertEquals(61000, play.mediaPlayer.getCurrentPosition());

		AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		drag(play, R.id.volume, 3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The label shows the set level over the stream's maximum.
		assertEquals("音量：3/" + max, text(play, R.id.volumeTextView));

		// Destroying the activity stops the playback thread; join then waits up to 3 s before the
		// test checks that it has ended.
		controller.pause().stop().destroy();
		play.playbackThread.join(3000);
		assertFalse(play.playbackThread.isAlive());
	}
}
