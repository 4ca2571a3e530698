/*
 * Robolectric tests of the main screen and the screens and service it reaches. They cover the
 * visible buttons, the started AdService and banner layout, and the remove-ads button switched by
 * an online-config preference. They also cover the sleep-timer round trip with SetTime, the
 * airplane-mode toggle, the help screen, spending points in DelAd, the pushed notification, and
 * the exit dialog. Each test builds its own SleepWell through start(). Process kills are only
 * recorded by ShadowProcess, so the JVM keeps running after them.
 */
package com.alribex.sleepwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waps.AppConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepWellTest {
	/**
	 * The Robolectric application of the current test; Robolectric gives each test a fresh one.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the stand-in lives for the process; each test is a new app
		AppConnect.getInstance(app).finalize();
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the screen is laid out as a
	 * user would see it.
	 */
	SleepWell start() {
		return Robolectric.buildActivity(SleepWell.class).setup().get();
	}

	int visibility(SleepWell main, int id) {
		return main.findViewById(id).getVisibility();
	}

	/**
	 * Takes the next recorded activity start and fails the test when it is for another class. The
	 * queue is consumed, so each start can be read only once.
	 */
	Intent next(SleepWell main, Class<?> expected) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void mainScreenStartsServiceAndShowsBannerAndButtons() {
		SleepWell main = start();
		for (int id : new int[] { R.id.spa, R.id.aray, R.id.hipnosis, R.id.fivedeep, R.id.autopoweroff, R.id.flymode, R.id.help }) {
			assertEquals(View.VISIBLE, visibility(main, id));
		}
		// The first service the app starts is AdService, launched during the main screen's setup.
		assertEquals(AdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The banner container gets exactly one child view when the screen starts.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.wapsAd2)).getChildCount());
		assertEquals(View.VISIBLE, visibility(main, R.id.wapsAd));
		// With the online-config switch unset, the other ad view and the remove-ads button stay
		// hidden.
		assertEquals(View.GONE, visibility(main, R.id.dpAd));
		assertEquals(View.GONE, visibility(main, R.id.delAd));
	}

	@Test
	public void removeAdsButtonFollowsOnlineConfig() {
		// The switch is written to the preferences file before the screen is built, so the screen
		// sees it during setup.
		app.getSharedPreferences("mobclick_online_config", Context.MODE_PRIVATE).edit().putString("去广告", "on").commit();
		SleepWell main = start();
		assertEquals(View.VISIBLE, visibility(main, R.id.delAd));
		main.findViewById(R.id.delAd).performClick();
		next(main, DelAd.class);
	}

	// running sleep timers, once at most one is left or ten seconds have passed
	int liveTimers() throws Exception {
		int live = 0;
		for (int i = 0; i < 100; i++) {
			live = 0;
			// Counts live timeThread instances across the whole JVM, retrying every 100 ms because
			// a replaced timer can still be running for a moment.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				live += thread instanceof SleepWell.timeThread && thread.isAlive() ? 1 : 0;
			}
			// One or fewer ends the wait early. Otherwise the count after ten seconds (100 × 100
			// ms) is returned and the assertion fails on it.
			if (live <= 1) {
				break;
			}
			Thread.sleep(100);
		}
		return live;
	}

	@Test
	public void timerReturnsChosenMinutesAndEndsProcess() throws Exception {
		SleepWell main = start();
		main.findViewById(R.id.autopoweroff).performClick();
		// The timer button uses startActivityForResult, so the request is read from the for-result
		// queue.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SetTime.class.getName(), request.intent.getComponent().getClassName());
		// SetTime is built from the same intent the main screen sent, standing in for the screen
		// the system would open.
		SetTime set = Robolectric.buildActivity(SetTime.class, request.intent).setup().get();
		TextView label = (TextView) set.findViewById(R.id.text);
		// The bar starts at 20 of a 60-minute maximum.
		assertEquals("20/60分钟", label.getText().toString());

		// back: no result, the main screen falls back to 20 minutes
		shadowOf(main).receiveResult(request.intent, 0, null);
		assertEquals(20, main.time);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// a longer time chosen later replaces the 20-minute timer
		((SeekBar) set.findViewById(R.id.settime)).setProgress(60);
		set.findViewById(R.id.button).performClick();
		// The result code and intent that SetTime set on finishing are fed back to the main screen
		// by hand, as the system would do.
		shadowOf(main).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals(60, main.time);
		// Only the 60-minute timer should still be running once the 20-minute one is replaced.
		assertEquals(1, liveTimers());

		((SeekBar) set.findViewById(R.id.settime)).setProgress(0);
		// The label follows the bar as it moves, before any click.
		assertEquals("0/60分钟", label.getText().toString());
		set.findViewById(R.id.button).performClick();
		assertTrue(set.isFinishing());
		Intent result = shadowOf(set).getResultIntent();
		// The -1 default tells a missing extra apart from a chosen 0.
		assertEquals(0, result.getIntExtra("time", -1));
		shadowOf(main).receiveResult(request.intent, shadowOf(set).getResultCode(), result);
		// Zero minutes ends the process, but from the timer thread, so the test polls up to ten
		// seconds for the kill to be recorded.
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
			Thread.sleep(100);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void airplaneButtonFlipsSettingBothWays() {
		SleepWell main = start();
		main.findViewById(R.id.flymode).performClick();
		// The click writes AIRPLANE_MODE_ON into system settings and broadcasts the change;
		// Robolectric keeps both in memory.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("正在切换为飞行模式,请稍等...", ShadowToast.getTextOfLatestToast());
		// A second click turns the setting back off and shows a different toast.
		main.findViewById(R.id.flymode).performClick();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		assertEquals("正在切换为通话模式,请稍等...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpButtonOpensHelp() {
		SleepWell main = start();
		main.findViewById(R.id.help).performClick();
		Help help = Robolectric.buildActivity(Help.class, next(main, Help.class)).setup().get();
		// Help's content frame holds one view, which shows that its layout was set.
		assertEquals(1, ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void spendingTwoHundredPointsRemovesAdsForGood() {
		SleepWell main = start();
		// The balance is set directly through the singleton's test hook.
		AppConnect.getInstance(main).setBalanceForTest(250);
		DelAd delAd = Robolectric.buildActivity(DelAd.class).setup().get();
		TextView balance = (TextView) delAd.findViewById(R.id.text);
		assertEquals("你的积分: 250", balance.getText().toString());
		// With 250 points the purchase takes 200 and leaves 50. The toast appears at once, but the
		// label changes only after the main looper runs the posted update.
		delAd.findViewById(R.id.button).performClick();
		assertEquals("操作成功,广告已经永久删除", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertEquals("你的积分: 50", balance.getText().toString());

		// A main screen built after the purchase hides both ad views and the remove-ads button, so
		// the purchase lasts beyond the DelAd screen.
		SleepWell again = start();
		assertEquals(View.GONE, visibility(again, R.id.wapsAd));
		assertEquals(View.GONE, visibility(again, R.id.dpAd));
		assertEquals(View.GONE, visibility(again, R.id.delAd));
	}

	@Test
	public void removingAdsRefusesBeforeBalanceAndBelowTwoHundred() {
		// Only create has run, so no balance has been fetched yet, and a click fails with a null
		// reason.
		ActivityController<DelAd> controller = Robolectric.buildActivity(DelAd.class).create();
		DelAd delAd = controller.get();
		delAd.findViewById(R.id.button).performClick();
		assertEquals("操作失败.原因:null", ShadowToast.getTextOfLatestToast());
		// Running the rest of the lifecycle loads the balance, which is 0 after setUp and below
		// the 200 needed.
		controller.start().resume().visible();
		assertEquals("你的积分: 0", ((TextView) delAd.findViewById(R.id.text)).getText().toString());
		delAd.findViewById(R.id.button).performClick();
		assertEquals("操作失败.原因:积分不足", ShadowToast.getTextOfLatestToast());

		// The second button opens an alert dialog, checked by its title.
		delAd.findViewById(R.id.button2).performClick();
		assertEquals("更多应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void adServicePushesAdAndRestartsWhenDestroyed() throws Exception {
		// Only create runs. The service posts its notification from another thread, so the test
		// polls for up to ten seconds.
		ServiceController<AdService> controller = Robolectric.buildService(AdService.class).create();
		// The expected icon depends on whether time.second in the service is even.
		int icon = controller.get().time.second % 2 == 0 ? R.drawable.ab : R.drawable.fru;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(100);
		}
		Notification push = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(icon, push.icon);
		// Destroying the service starts AdService again, which shows up as the next started
		// service.
		controller.destroy();
		assertEquals(AdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeEndingProcess() {
		SleepWell main = start();
		// onKeyDown returns false but shows the confirmation dialog instead of ending anything.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出？", shadowOf(dialog).getMessage());
		// The negative button only closes the dialog, so neither the process nor the activity
		// ends.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any click work posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button on a second dialog ends the process, as ShadowProcess records.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
