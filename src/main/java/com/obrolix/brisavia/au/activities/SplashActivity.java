package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.ui.ScrollableTabHost;

/**
 * Shows the splash for up to 500 ms; touching the screen skips the rest of the wait.
 */
public class SplashActivity extends Activity {
	// Splash screen time in milliseconds
	protected int _splashTime = 500; 

	// Cleared when the user touches the screen to skip the splash
	protected boolean _active = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		showSplash();
	}

	private void showSplash() {
		Thread splashTread = new Thread() {
			@Override
			public void run() {

				int waited = 0;
				try {
					// Polls every 50 ms, so a touch ends the wait within about one interval.
					// waited stops advancing once _active is cleared.
					while(_active && (waited < _splashTime)) {
						sleep(50);
						if (_active)
							waited += 50;

					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {

					// Runs even if interrupted; finishing first keeps the splash out of the back
					// stack.
					finish();
					// launch proper activity
					goToeBroadcastActivity();
				}
			}
		};
		splashTread.start();

	}

    private void goToeBroadcastActivity() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String city = preferences.getString("TVGUIDE_CITY", null);
		// A missing TVGUIDE_CITY preference means no city has been chosen yet.
		if (city == null) {
			// if no city selected, go to the city selection screen
	        Intent detailIntent= new Intent(this, CitySelectionActivity.class);
	        startActivity(detailIntent);
		}
		else {
			// else go to home screen
			Intent detailIntent= new Intent(this, ScrollableTabHost.class);
			startActivity(detailIntent);
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			_active = false;
		}	
		// Consumes every touch event, not only ACTION_DOWN.
		return true;
	}

}
