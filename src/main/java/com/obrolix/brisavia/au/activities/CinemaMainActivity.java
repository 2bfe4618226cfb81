/*
 * Shows the cinema menu with a banner ad and four public click handlers. Each handler starts a
 * separate listing activity with an explicit intent: today's screenings, coming soon, new releases
 * or the top ten. This activity does not finish, so it stays beneath them on the back stack.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CinemaMainActivity extends Activity
{
	AdView adView;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_main_screen);
		
		//<<<<<<<<<<<<<<<<<<   ADS RELATED   >>>>>>>>>>>>>>>>>>>>>>>>>
        adView = (AdView) findViewById(R.id.admob_layout);
		// Uses the same ad setup as the other screens, with the emulator and the listed device
		// getting test ads.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        //<<<<<<<<<<<<<<<<<<   ADS RELATED   >>>>>>>>>>>>>>>>>>>>>>>>>
	}

	public void inCinemasTodayClicked(View v)
	{
		startActivity(new Intent(this, InCinemasTodayActivity.class));
	}

	public void comingSoonClicked(View v)
	{
		startActivity(new Intent(this, ComingSoonActivity.class));
	}
	
	
	public void newReleasesClicked(View v)
	{
		startActivity(new Intent(this, NewReleasesActivity.class));
	}
	
	public void top10MoviesClicked(View v)
	{
		startActivity(new Intent(this, Top10MoviesActivity.class));
	}
	
}
