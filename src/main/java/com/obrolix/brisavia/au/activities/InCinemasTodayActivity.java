/*
 * Lists the cinemas that have sessions on a chosen date as expandable groups, after syncing movie
 * and cinema data for that date in the background. onCreate starts an ad load and then calls
 * loadAllScreenModules, which shows a progress dialog and starts SynchTask 200 ms later. The task
 * syncs off the UI thread. Its progress callback may open the cinema settings screen and then
 * builds the list through inCinemasTodayLoad and loadCinemas. The completion callback reads the
 * showCinemasSettingsScreen flag that loadCinemas set earlier in the same run, then dismisses the
 * dialog. currentSelectedDate is shared by the date picker, the database query and the adapter,
 * and commingFromSortingCinemas makes onResume reload after the settings screen closes.
 */
package com.obrolix.brisavia.au.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.ui.adapter.InCinemasTodayExpandableListAdapter;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InCinemasTodayActivity extends ExpandableListActivity
{
	/**
	 * Dialog id used by showDialog, onCreateDialog and onPrepareDialog to pick the date picker.
	 */
	private static final int SHOW_UPDATE_DATE_DIALOG = 1;
	private Dialog mProgressDialog;
	
	/**
	 * Set just before CinemasSettingsActivity is started so that onResume reloads once the user
	 * comes back, and cleared after that reload. onPostExecute also reads it so the settings
	 * screen is not pushed a second time in one run.
	 */
	private boolean commingFromSortingCinemas = false;
	/**
	 * Written by loadCinemas and read by SynchTask.onPostExecute to decide whether to open the
	 * settings screen.
	 */
	private boolean showCinemasSettingsScreen = false;
	
	/**
	 * Date whose sessions are queried and shown. It starts as the creation time and is replaced
	 * only in onDateSet.
	 */
	private Date currentSelectedDate = new Date();
	
	/**
	 * Single key under which each group map holds its Cinema and each placeholder child map holds
	 * its Movie. It is also the adapter's from-key.
	 */
	private static final String NAME = "NAME";
	
	AdView adView;
	AdRequest adRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_cinemas_today);		
		
		// Create the adView
        adView = (AdView)findViewById(R.id.admob_layout);
        
        adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .addTestDevice("TEST_DEVICE_ID")
		        .build();

        // Start loading the ad in the background
        adView.loadAd(adRequest);
		
		loadAllScreenModules();		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate, but the flag is false then, so the screen is
		// not loaded twice.
		if(commingFromSortingCinemas)
		{
			loadAllScreenModules();
			commingFromSortingCinemas = false;
		}
	}

	/**
	 * Copies each cursor row into a Cinema wrapped in a one-entry map, in cursor order. As a side
	 * effect it decides showCinemasSettingsScreen: with no rows and an enabled count of 0 it is
	 * true; with no rows and, say, 3 enabled cinemas it is false, because those cinemas simply
	 * have no sessions that day; with any rows it is false.
	 */
	private List<Map<String, Cinema>> loadCinemas()
	{
		List<Map<String, Cinema>> cinemas = new ArrayList<Map<String, Cinema>>();
		
		CinemasHelper cinemaHelper = new CinemasHelper(this);
		SQLiteDatabase db = cinemaHelper.getReadableDatabase();
		CinemasHelper.CinemasCursor cinemaCursor = cinemaHelper.getAllEnabledAndHaveSessionsCinemas(db, currentSelectedDate);
		
		//Check if no enabled cinemas we should push the settings screen
		if(cinemaCursor.getCount() == 0)
		{
			int enabeledCinemasCount = cinemaHelper.getEnabeledCinemasCount(db);
			if(enabeledCinemasCount == 0)
			{
				// the settings to be shown
				showCinemasSettingsScreen = true;
			}
			else
			{
				// Cinemas are enabled but have no sessions on this date
				showCinemasSettingsScreen = false;
			}
		}
		else
		{
			showCinemasSettingsScreen = false;
		}
		
		for(int rowNum=0; rowNum<cinemaCursor.getCount(); rowNum++)
		{
			Map<String, Cinema> cinemaMap= new HashMap<String, Cinema>();
			cinemaCursor.moveToPosition(rowNum);
			
			Cinema cinema = new Cinema();
			cinema.setCinemaID(cinemaCursor.getColCinemaID());
			cinema.setCinemaName(cinemaCursor.getColCinemaName());
			cinema.setCinemaOwner(cinemaCursor.getColCinemaOwner());
			// The column holds text, and only the exact string "true" becomes true. "TRUE" or "1"
			// become false.
			cinema.setCurrent( cinemaCursor.getColCinemaCurrent().equals("true"));
			cinema.setPhoneNumber(cinemaCursor.getColCinemaPhone());
			cinema.setPostCode(cinemaCursor.getColCinemaPostCode());
			cinema.setStateCode(cinemaCursor.getColCinemaStateCode());
			cinema.setStreetAddress(cinemaCursor.getColCinemaStreetAddress());
			cinema.setSuburb(cinemaCursor.getColCinemaSuburb());
			cinema.setCinemaOrder(cinemaCursor.getColCinemaOrder());
			cinema.setEnabled(cinemaCursor.getColCinemaIsEnabeled());
			
			cinemaMap.put(NAME, cinema);
			
			
			cinemas.add(cinemaMap);
		}
		
		// All rows are already copied into Cinema objects, so the returned list does not depend on
		// the closed cursor or database.
		db.close();
		cinemaHelper.close();
		cinemaCursor.close();
		
		return cinemas;
	}
	
	/**
	 * True only when the CINEMAS_SORTED preference exists and a last-sync key for the current
	 * region exists. With no region stored, the string concatenation looks up the key
	 * "MOVIES_D_LAST_SYNCHnull".
	 */
	private boolean cinemasEverSorted()
	{
		boolean result = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String everSorted = pref.getString("CINEMAS_SORTED", null);
		if(everSorted != null)
		{
			String regionAreaCode = pref.getString("TVGUIDE_REGION", null);
			String cinemasEverLoaded = pref.getString("MOVIES_D_LAST_SYNCH"+regionAreaCode, null);
			if(cinemasEverLoaded != null)
			{
				result = true;
			}
		}
		return result;
	}
	
	public void editButtonClicked(View view)
	{
		// onPrepareDialog resets the picker to currentSelectedDate each time it is shown.
		showDialog(SHOW_UPDATE_DATE_DIALOG);
	}
	
	public void cinemasFilterButtonClicked(View view)
	{
		// Set before starting the settings screen so that onResume rebuilds the list with the new
		// cinema choices.
		commingFromSortingCinemas = true;
		Intent intent = new Intent(this, CinemasSettingsActivity.class);
		startActivity(intent);
	}

	public void loadAllScreenModules()
	{
		// The progress dialog is dismissed only in SynchTask.onPostExecute, so each call must run
		// the task to the end. The task is posted 200 ms later on the list view's handler.
		getExpandableListView().postInvalidate();
		// popup progress bar and hit the server
		mProgressDialog = ProgressDialog.show(this, null,"Loading...", true);
		
		getExpandableListView().postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					new SynchTask().execute(new Object[]{null});
				}
			}, 200);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
		case SHOW_UPDATE_DATE_DIALOG:
			DatePickerDialog.OnDateSetListener mDateSetListener =
		            new DatePickerDialog.OnDateSetListener() 
					{
		                // The picked fields are set on a Calendar for now, so the time of day is
		                // kept. monthOfYear is zero-based, the same as Calendar.MONTH. The new
		                // date then triggers a full resync and reload.
		                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		                {
		                	Log.e("Date clicked", " year = " + year + " month of year = " + monthOfYear + " dayOfMonth = " + dayOfMonth);
		                    Calendar cal= Calendar.getInstance();
		                	cal.set(Calendar.YEAR, year);
		                	cal.set(Calendar.MONTH, monthOfYear);
		                	cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                	currentSelectedDate = new Date(cal.getTimeInMillis());
		                	
		            		loadAllScreenModules();
		                }
		            };
		            
			// The dialog is created once and cached, so these initial "today" values are
			// overwritten by onPrepareDialog on every showing.
			dialog = new DatePickerDialog(this, mDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
	                                   Calendar.getInstance().get(Calendar.MONTH), 
	                                   Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			
			dialog.setTitle("Choose Date!");
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case SHOW_UPDATE_DATE_DIALOG:
			Calendar selected = Calendar.getInstance();
			selected.setTime(currentSelectedDate);
			((DatePickerDialog)dialog).updateDate(selected.get(Calendar.YEAR),
                    selected.get(Calendar.MONTH), 
                    selected.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	
	/**
	 * Expects the adapter's child object to be a HashMap holding the Movie under the "MOVIE" key.
	 * A missing category is sent as an empty string, so SingleMovieActivity always receives both
	 * category extras.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// get the movie object
		HashMap<String, Movie> movieMap = (HashMap<String, Movie>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		Movie movie = movieMap.get("MOVIE");
		
		// push the detail activity
		Intent detailIntent = new Intent(this, SingleMovieActivity.class);

		detailIntent.putExtra("MOVIE_ID", movie.getMovieID());
		detailIntent.putExtra("MOVIE_NAME", movie.getMovieName());
		detailIntent.putExtra("MOVIE_MARATHON", movie.getMarathon());
		detailIntent.putExtra("MOVIE_RATING", movie.getRating());

		if(movie.getCategory1() != null)
			detailIntent.putExtra("MOVIE_CATEGORY_1", movie.getCategory1().getCategoryName());
		else
			detailIntent.putExtra("MOVIE_CATEGORY_1", "");

		if(movie.getCategory2() != null)
			detailIntent.putExtra("MOVIE_CATEGORY_2", movie.getCategory2().getCategoryName());
		else
			detailIntent.putExtra("MOVIE_CATEGORY_2", "");

		startActivity(detailIntent);

		return true;
	}

	
	/**
	 * Runs on the UI thread from onProgressUpdate. It sets the header and date label, reads the
	 * cinemas for currentSelectedDate and installs a new adapter that also gets the category map
	 * and the date.
	 */
	private void inCinemasTodayLoad()
	{
		// update screen with the date
		TextView header = (TextView)findViewById(R.id.inCinemasTodayHeader);
		header.setText("In Cinemas Today");
        // Calendar set to the selected date
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(currentSelectedDate);
        // Return the day of the month using the DAY_OF_MONTH field, with the first day having the value 1.
        int dom = c.get(Calendar.DAY_OF_MONTH);
        // English ordinal suffix for the day of the month
        String suffix = null;
        // Only the listed days get special suffixes, so 11, 12 and 13 fall through to "th". For
        // example, 22 becomes "22nd" and 12 becomes "12th".
        if (dom == 1 || dom == 21 || dom == 31)
            suffix = "st";
        else if (dom == 2 || dom == 22)
            suffix = "nd";
        else if (dom == 3 || dom == 23)
            suffix = "rd";
        else
            suffix = "th";
        // Day name followed by the day of the month and its suffix
		SimpleDateFormat sdf = new SimpleDateFormat("EEEEE dd");
		// "EEEEE dd" gives the full day name and a two-digit day, so the 5th shows as "<day name>
		// 05th".
		TextView dateView = (TextView)findViewById(R.id.inCinemasTodayDate);
		dateView.setText(sdf.format(currentSelectedDate) +suffix);
		// Tapping the date label opens the same picker as editButtonClicked.
		dateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(SHOW_UPDATE_DATE_DIALOG);
			}
		});
		
		// Load the cinemas data for that day only
		List<Map<String, Cinema>> cinemasData = loadCinemas();

		// Load the movies per cinema 
		List<List<Map<String, Movie>>> childsMoviesData = new ArrayList<List<Map<String, Movie>>>();
		// Builds exactly one child list per cinema, each holding one placeholder Movie, so the
		// group and child lists stay the same length and index-aligned for the adapter.
		for(int i=0; i<cinemasData.size(); i++)
		{
			// NAME is the key attribute for the movie in the inner list
			List<Map<String, Movie>> children = new ArrayList<Map<String, Movie>>();
			Map<String, Movie> curChildMap = new HashMap<String, Movie>();
			children.add(curChildMap);
			curChildMap.put(NAME, new Movie()); // a place holder

			childsMoviesData.add(children);
		}
		
		// Create an adapter that maps the movies to TextViews
		ExpandableListAdapter mAdapter = new InCinemasTodayExpandableListAdapter(	
				this,
				cinemasData,
				R.layout.in_cinemas_today_cell,
		        android.R.layout.simple_expandable_list_item_1,
		        new String[] {NAME},
		        new int[] {android.R.id.text1, android.R.id.text2},
		        childsMoviesData,
		        android.R.layout.simple_expandable_list_item_2,
		        android.R.layout.simple_expandable_list_item_2,
		        new String[] {NAME},
		        new int[] {android.R.id.text1, android.R.id.text2},
		        MovieCategory.loadAllMoviesCategories(),
		        currentSelectedDate
				);
        setListAdapter(mAdapter);

	}
	
	/**
	 * This class make the synchronization for the movies, categories, and cinemas and sessions data
	 * in the background.
	 */
	private class SynchTask extends AsyncTask<Object, Object, Object>
	{	
		/**
		 * Runs off the UI thread; the sync is for the date that was current when the task ran.
		 * publishProgress hands control back to the UI thread, where the screen is built.
		 */
		protected Object doInBackground(Object... params)
		{
			// synchronize
        	MovieGuideSynchronize.synchMoviesAndCinemas(InCinemasTodayActivity.this, currentSelectedDate);
        	publishProgress((Object)null);
        	return null;
		}

		protected void onProgressUpdate(Object... progress)
		{
			// On first use, the settings screen is opened, and the flag makes the return trip
			// reload. The list is still built underneath it.
			if(!cinemasEverSorted())
			{
				commingFromSortingCinemas = true;
				Intent intent = new Intent(InCinemasTodayActivity.this, CinemasSettingsActivity.class );
				startActivity(intent);
			}
			inCinemasTodayLoad();
		}

		protected void onPostExecute(Object res)
		{
			// Skipped when the settings screen was already opened in onProgressUpdate or by the
			// filter button, so at most one settings screen is pushed per run.
			if(showCinemasSettingsScreen && !commingFromSortingCinemas)
			{
				// Push the settings screen when no cinemas are enabled
				commingFromSortingCinemas = true;
				Intent intent = new Intent(InCinemasTodayActivity.this, CinemasSettingsActivity.class );
				startActivity(intent);
			}
			mProgressDialog.dismiss();
		}
	}
}
