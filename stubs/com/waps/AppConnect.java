/*
 * Stand-in for the offer-wall and push-ad SDK, which can't be had here. The point balance is 0:
 * it is the purchase check behind ad removal, so only a test's own call to setBalanceForTest may
 * change it. Answers come on the main thread, after the call returns, as from a server.
 */
package com.waps;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppConnect {
	static final String CURRENCY = "积分";
	static final int PUSH_ID = 1;
	static AppConnect instance;
	Context context;
	Handler handler = new Handler(Looper.getMainLooper());
	int pushIcon;
	int balance = 0;

	AppConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}

	/** For tests only: no start, setting or file of the app calls it. */
	public void setBalanceForTest(int points) {
		balance = points;
	}

	public void setPushIcon(int icon) {
		pushIcon = icon;
	}

	public void getPushAd() {
		Notification notification = new Notification.Builder(context).setSmallIcon(pushIcon)
				.setContentTitle("推荐").setContentText("广告").build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(PUSH_ID, notification);
	}

	public void getPoints(final UpdatePointsNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				notifier.getUpdatePoints(CURRENCY, balance);
			}
		});
	}

	public void spendPoints(final int amount, final UpdatePointsNotifier notifier) {
		handler.post(new Runnable() {
			public void run() {
				if (amount <= balance) {
					balance -= amount;
					notifier.getUpdatePoints(CURRENCY, balance);
				} else {
					notifier.getUpdatePointsFailed(CURRENCY + "不足");
				}
			}
		});
	}

	public void showOffers(Context activity) {
		new AlertDialog.Builder(activity).setTitle("更多应用").setMessage("暂无应用").setPositiveButton("确定", null).show();
	}

	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
