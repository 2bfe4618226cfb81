/*
 * Shows the about screen with a banner ad and four click handlers that pass control to other apps
 * through implicit intents: one opens an email draft to a support address with a preset subject
 * and body, and the other three open web pages in a browser.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends Activity
{
    AdView adView;
    AdRequest adRequest;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_screen);
		
		//<<<<<<<<<<<<<<<<<<   ADS RELATED   >>>>>>>>>>>>>>>>>>>>>>>>>
        adView = (AdView) findViewById(R.id.admob_layout);
		// The request is kept in a field, and the emulator and the listed device are registered as
		// test devices so they get test ads.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        //<<<<<<<<<<<<<<<<<<   ADS RELATED   >>>>>>>>>>>>>>>>>>>>>>>>>
	}
	
	/**
	 * Public with a single View parameter, which is the signature an android:onClick attribute in
	 * a layout needs in order to bind to it.
	 */
	public void aboutReportProblemClicked(View view)
	{
		String messageBody = "Hello Example TV team,\n\nI would like to report the following problem:\n\n[...]";
		
		// ACTION_VIEW on a mailto URI lets the system pick the mail app, and startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse("mailto:support@exampletv.example?subject=[Android Example TV]: Reporting a problem&body=" + messageBody);
		emailIntent.setData(data);
        startActivity(emailIntent);
	}
	
	public void aboutFollowUsClicked(View view)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/ExampleTV"));
		startActivity(browserIntent);
	}
	
	public void aboutBrisaViaClicked(View view)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.exampletv.example/"));
		startActivity(browserIntent);
	}
	
	public void aboutJoinOnFacebookClicked(View view)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/exampletv"));
		startActivity(browserIntent);
	}
	
	
}
