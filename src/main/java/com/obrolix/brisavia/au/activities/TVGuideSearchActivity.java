/*
 * Shows TV programs whose data matches a search query and opens the detail screen of the program
 * the user taps. onCreate reads the query from an ACTION_SEARCH intent, or uses an empty string.
 * It passes the query to searchForTVPrograms, which queries the programs database from the current
 * moment and copies each row into a TVProgram. TVProgramsAdapter renders those programs, and a tap
 * passes the program's id to SingleTVProgramActivity.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.ui.ChannelsIcons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Searches the TV Guide
 *
 */
public class TVGuideSearchActivity extends Activity {

	/**
	 * Holds the search results that back the list adapter; it is replaced once in onCreate.
	 */
	private List<TVProgram> tvPrograms = new ArrayList<TVProgram>();
	
	//Admob variables
	AdView adView;
	AdRequest adRequest;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Load up the main screen and admob
		setContentView(R.layout.search_tvprograms_screen);
		adView = (AdView)findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("TEST_DEVICE_ID")
	    .build();
		adView.loadAd(adRequest);
		
		((TextView)findViewById(R.id.searchTvProgramsTitleTextView)).setText("TV Guide Search");
		
		// Any other launch action leaves the query as the empty string, which is still passed to
		// the search.
		String currentSearchString="";
		// Get the intent, verify the action and get the query
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		    currentSearchString = intent.getStringExtra(SearchManager.QUERY);
		}
		
		//Populate the TV Programs array list
		tvPrograms = searchForTVPrograms(currentSearchString);
		
		//Populate the ListView and add onClick listener to view the TV Program Details
		ListView searchTVProgramsListView = ((ListView)findViewById(R.id.searchTvProgramsListView));
		
		TVProgramsAdapter searchedTVProgramsAdapter = new TVProgramsAdapter(TVGuideSearchActivity.this,R.layout.followed_tvprograms_cell,tvPrograms);
		
		searchTVProgramsListView.setAdapter(searchedTVProgramsAdapter);
		searchTVProgramsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				TVProgram tvProgram = (TVProgram)parent.getAdapter().getItem(position);
				
				Intent detailIntent = new Intent(TVGuideSearchActivity.this,SingleTVProgramActivity.class);
				// Only the id is passed; the detail screen reads the key "TV_PROGRAM_ID", so the
				// name must match there.
				detailIntent.putExtra("TV_PROGRAM_ID", tvProgram.getId());
				TVGuideSearchActivity.this.startActivity(detailIntent);
				
			}
			
		});
	
        
     
        
	}
	
private class TVProgramsAdapter extends ArrayAdapter<TVProgram>{

		
		public TVProgramsAdapter(Context context, int textViewResourceId, List<TVProgram> tvPrograms) {
			super(context, textViewResourceId, tvPrograms);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TVProgram tvProgram = getItem(position);
			// A new row is inflated on every call. It fills in the description, the start time and
			// the channel icon.
			LinearLayout main = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.followed_tvprograms_cell, null);
			TextView tvProgramDescription = (TextView)main.findViewById(R.id.followedTvProgramsCellTVProgramNameTextView);
			tvProgramDescription.setText(tvProgram.getDescription());
			// The pattern gives the short day name, month, day of month and 12-hour time, with a
			// dot between hour and minute and an AM/PM marker.
			DateFormat targetDateFormat = new SimpleDateFormat("E MMM dd hh.mm a");
			((TextView)main.findViewById(R.id.followedTvProgramsCellTDetailsTextView)).setText("Time :" + targetDateFormat.format(tvProgram.getStartTime()));
			ImageView channelLogo = (ImageView) main.findViewById(R.id.followedTvProgramsCellChannelImageView);
			(new ChannelsIcons()).displayChannelIcon(TVGuideSearchActivity.this, tvProgram.getChannel(), channelLogo);
			return main;

		}		
		
	}

/**
 * Returns every matching row from the current time onward. If any step throws, the error is logged
 * and the rows copied so far are returned, which is an empty list when the query itself failed.
 */
private List<TVProgram> searchForTVPrograms(final String currentSearchString){
	

	TVProgramsHelper.TVProgramsCursor cursor=null;
	TVProgramsHelper db=null;
	SQLiteDatabase readableDB = null;
	List<TVProgram> searchResultTVPrograms = new ArrayList<TVProgram>();
	
	try {

		db = new TVProgramsHelper(TVGuideSearchActivity.this);
		//Search the TV programs starting from now
		readableDB = db.getReadableDatabase();
		// Uses the present moment as the lower bound, so the results depend on when the screen is
		// opened.
		cursor = db.searchForTVPrograms(readableDB,new Date(System.currentTimeMillis()),currentSearchString);

		for(int rowNum=0; rowNum < cursor.getCount(); rowNum++ ){

			TVProgram searchedTVProgram = new TVProgram();
			// Rows are read by absolute position, from 0 to getCount() - 1.
			cursor.moveToPosition(rowNum);

			searchedTVProgram.setId(cursor.getColTVProgramId());
			searchedTVProgram.setDescription(cursor.getColTVProgramDescription());
			// The channel is rebuilt from only its id and name, chaining the setters Channel
			// returns.
			searchedTVProgram.setChannel((new Channel()).setChannelID(cursor.getColTVProgramChannelID()).setChannelName(cursor.getColTVProgramChannelName()));
			searchedTVProgram.setDuration(cursor.getColTVProgramDuration());
			searchedTVProgram.setStartTime(cursor.getColTVProgramStartTime());
			searchedTVProgram.setEndTime(cursor.getColTVProgramEndTime());
			
			searchResultTVPrograms.add(searchedTVProgram);
		}

	
	
	}catch(Exception e){
		
		Log.e("", e.toString());
		
	}finally{

		// Each close has its own try, so a failure, including a null left by an earlier failed
		// step, does not skip the closes after it.
		try{
			db.close();
		} catch (Exception e) {
		}
		try {
			readableDB.close();
		} catch (Exception e) {
		}
		try {
			cursor.close();
		} catch (Exception e) {
		}
	
	}
	
	return searchResultTVPrograms;
}

}
