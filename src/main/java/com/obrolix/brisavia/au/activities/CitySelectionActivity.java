/*
 * Has no layout of its own and only shows a city picker dialog. The dialog stores the chosen city
 * code and region in the default shared preferences, then opens the tabbed main screen and
 * finishes this activity.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.ui.ScrollableTabHost;

public class CitySelectionActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		openCitySelectorDialog();
	}
	
	private void openCitySelectorDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle("Select your city:");
		
		// ADD CITY DROP DOWN LIST
		dialog.setItems(R.array.cities, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the tapped row of R.array.cities and indexes these two arrays directly.
				// All three arrays must therefore list the cities in the same order and at the
				// same length.
				String[] cities = getResources().getStringArray(R.array.cities_codes);
				String[] regions = getResources().getStringArray(R.array.cities_regions);
				
				// storing the selected city in the shared preferences
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CitySelectionActivity.this);
				pref.edit().putString("TVGUIDE_CITY", cities[which]).commit();
				pref.edit().putString("TVGUIDE_REGION", regions[which]).commit();
				
				Log.d("Dialog", " selected = " + which);
				
				// Finishing right after the start keeps this picker off the back stack.
				startActivity(new Intent(CitySelectionActivity.this, ScrollableTabHost.class));
				
				finish();
				
			}
		});
		
		dialog.show();
	}
}
