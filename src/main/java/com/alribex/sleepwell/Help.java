/*
 * Shows the static help layout and does nothing else.
 */
package com.alribex.sleepwell;

import android.app.Activity;
import android.os.Bundle;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpe);
		
	}
	

}
