/*
 * Lets the user change the guide's city and opens the other settings screens. Picking a different
 * city stores its code and region in the default shared preferences, flags the TV guide for
 * reload, and starts a background task. That task deletes the synchronisation records of the old
 * city and, if the region changed as well, those of the old region's movies. oldCity, oldRegion
 * and newRegion are fields so the click handler and the task can share them.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

public class SettingsActivity extends Activity {

	
	private String oldCity = "";
	private String oldRegion = "";
	private String newRegion = "";
	private Dialog mProgressDialog;
	AdView adView;
	AdRequest adRequest;
	
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_screen);
        
        adView = (AdView) this.findViewById(R.id.admob_layout);
        adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID")
		.build();

		adView.loadAd(adRequest);
    }
    
    public void settingsLocationButtonClicked(View view) {
    	
    	openCitySelectorDialog();
    }
    
    private void openCitySelectorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Select your city:");
        // The stored city and region are captured each time the dialog opens, before any choice,
        // so the task later knows which data to delete.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        oldCity = pref.getString("TVGUIDE_CITY", "");
        oldRegion = pref.getString("TVGUIDE_REGION", "");
        
        dialog.setItems(R.array.cities, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                // cities, cities_codes and cities_regions are read as parallel arrays: the tapped
                // index selects the display name, its code and its region alike.
                String[] cities = getResources().getStringArray(R.array.cities_codes);
                String[] regions = getResources().getStringArray(R.array.cities_regions);
                // Re-selecting the stored city does nothing, so existing data is kept and no
                // reload is flagged.
                if (!cities[which].equals(oldCity)) {
                	
                	// The delete task is only scheduled here and runs after this handler returns,
                	// so newRegion below is already set when the task compares regions.
                	cleanOldCitySavedData();
                	pref.edit().putString("TVGUIDE_CITY", cities[which]).commit();
                	pref.edit().putString("TVGUIDE_REGION", regions[which]).commit();
                	newRegion = regions[which];
                	TVGuideActivity.NEEDS_DATA_RELOAD = true;
                }
            }
        });
        dialog.show();
    }
    
    private void cleanOldCitySavedData() {
    	
    	mProgressDialog = ProgressDialog
				.show(this, null, "Loading...", true);
		
		// The Handler is bound to the main thread, so the runnable waits at least 200 ms and until
		// the current click handling has finished.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				(new SynchTask()).execute((Object)null);
		
			}
		}, 200);
    	
    	
    }
    
    public void settingsRemindersButtonClicked(View view) {
    	
    	// Only logs the tap; no screen is opened.
    	Log.e("", "Button Manage Reminders clicked!");
    }
    
    public void settingsChannelsButtonClicked(View view) {
    	
    	Intent newActivityIntent = new Intent(this, ChannelsSettingsActivity.class);
		startActivity(newActivityIntent);
    }
    
    public void settingsCinemasButtonClicked(View view) {
    	
    	Intent newActivityIntent = new Intent(this, CinemasSettingsActivity.class);
		startActivity(newActivityIntent);
    }
    
    public void settingsAboutButtonClicked(View view) {
    	
    	Intent newActivityIntent = new Intent(this, AboutActivity.class);
		startActivity(newActivityIntent);
    }
    
    private class SynchTask extends AsyncTask<Object,Object,Object> { 

		protected Object doInBackground(Object... params) {  
			
				TVGuideSynchronize.deleteSynchronizeInfoForCity(SettingsActivity.this, oldCity);
				// Movie data is dropped only when the region differs, so switching between two
				// cities of the same region keeps it.
				if (!newRegion.equals(oldRegion)) {
					
					MovieGuideSynchronize.deleteMoviesSynchInfoForCity(SettingsActivity.this, oldRegion);
				}
				publishProgress((Object) null);
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			
		}  

		@Override
		protected void onPostExecute(Object result) {
			
			// Runs on the main thread after both deletes have returned.
			mProgressDialog.dismiss();
    		
		}
	}
}
