/*
 * Lets the user spend 200 AppConnect points to turn off ads, or open the offer wall to earn more.
 * onCreate requests the balance. AppConnect answers through getUpdatePoints or
 * getUpdatePointsFailed, which set point, update_text and displayText and post mUpdateResults to
 * show the text. The delete button reads those fields and writes date = 1 to row 1 only after a
 * successful reply of at least 200.
 */
package com.alribex.sleepwell;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class DelAd extends Activity implements UpdatePointsNotifier {
	int point;
	/**
	 * True only after a successful balance reply; while false, the delete button refuses and shows
	 * displayText as the reason.
	 */
	boolean update_text = false;
	String displayText;
	Button moreapp;
	Button deletead;
	TextView delad;
	Button extraButton;
	final Handler mHandler = new Handler();
	LinearLayout rootLayout;
	/**
	 * Built during field initialization with the activity as its context; the database opens only
	 * on the first updateDate.
	 */
	DBHelper helper = new DBHelper(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delad);
		
		delad = (TextView) findViewById(R.id.text);
		deletead = (Button) findViewById(R.id.button);
		moreapp = (Button) findViewById(R.id.button2);
		moreapp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(DelAd.this).showOffers(DelAd.this);
			}
		});		
		AppConnect.getInstance(this).getPoints(this);
		deletead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("tag", "I got the update_text ~~         " + String.valueOf(update_text));
				if(update_text){
					// For example, a reply of 250 passes this check, while 199 shows the
					// insufficient-points toast.
					if(point >= 200){                                                     //拥有的积分达到200才可以关掉广告
						AppConnect.getInstance(DelAd.this).spendPoints( 200,DelAd.this);
						ContentValues values = new ContentValues();
						values.put("date", 1);
						helper.updateDate(values);
						Toast.makeText(DelAd.this, "操作成功,广告已经永久删除", Toast.LENGTH_LONG).show();
						// Cleared so a second tap cannot spend again until getUpdatePoints runs
						// once more.
						update_text = false;
					}else{
						Toast.makeText(DelAd.this,  "操作失败.原因:积分不足", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(DelAd.this, "操作失败.原因:" + displayText , Toast.LENGTH_LONG).show();
				}
			}
		});
				
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.v("tag", "I got the point ~~         " + String.valueOf(point));
		update_text = true;
		
		displayText = "你的" + currencyName + ": " + pointTotal;
		point  = pointTotal;
		// mHandler was created with the activity on the main thread, so posting runs
		// mUpdateResults there to set the TextView.
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.v("tag", "I gotn't the point ~~         " + error);
		update_text = false;
		
		displayText = error;
		mHandler.post(mUpdateResults);
	}
	
	final Runnable mUpdateResults = new Runnable() {
	    	@Override 
	    	public void run() {
	    		delad.setText(displayText);
	    	}
	 };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
	

}
