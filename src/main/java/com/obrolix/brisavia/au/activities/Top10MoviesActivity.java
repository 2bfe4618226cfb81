/*
 * Shows the box-office top movies as a list read from the local database, and refreshes that data
 * from the server at most once per calendar day. onCreate loads a banner ad and calls
 * updateTop10Movies, which shows a progress dialog and starts SynchTask 200 ms later. The task
 * synchronises only when the stored day stamp differs from today, and records today only on
 * success. It then publishes progress so the list is rebuilt on the UI thread, and finally
 * dismisses the dialog. Tapping a row opens SingleMovieActivity with the movie's id and name.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Top10MoviesActivity extends Activity
{
	private ListView top10MoviesList;
	/**
	 * Shown by updateTop10Movies and dismissed in SynchTask.onPostExecute.
	 */
	private Dialog mProgressDialog;

	AdView adView;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_10_movies_screen);

		// Create the adView
		adView = (AdView) findViewById(R.id.admob_layout);
		// The emulator and the named test device receive test ads instead of live ones.
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID")
				.build();
		adView.loadAd(adRequest);

		top10MoviesList = (ListView) findViewById(R.id.top10MoviesScreenTitleListView);

		updateTop10Movies();
	}

	/**
	 * Must run on the UI thread because it replaces the adapter; SynchTask calls it from
	 * onProgressUpdate.
	 */
	private void publishTop10DataIntoListView()
	{
		List<Movie> movies = getAllBoxofficeMovies();
		top10MoviesList.setAdapter(new Top10MoviesAdapter(this, R.layout.top_10_movies_cell, movies));

		top10MoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads the Movie from the adapter rather than from the row view, so the extras
				// come from the objects built in getAllBoxofficeMovies.
				Movie movie = (Movie) parent.getAdapter().getItem(position);

				Intent detailIntent = new Intent(Top10MoviesActivity.this, SingleMovieActivity.class);
				detailIntent.putExtra("MOVIE_ID", movie.getMovieID());
				detailIntent.putExtra("MOVIE_NAME", movie.getMovieName());
				startActivity(detailIntent);
			}
		});
	}

	/**
	 * Copies each cursor row into a Movie; on any exception the movies read so far are returned,
	 * which may be none.
	 */
	private List<Movie> getAllBoxofficeMovies()
	{
		List<Movie> movies = new ArrayList<Movie>();
		CinemasHelper db = null;
		SQLiteDatabase readableDB = null;
		CinemasHelper.BoxofficeMoviesCursor cursor = null;
		try
		{
			db = new CinemasHelper(this);
			readableDB = db.getReadableDatabase();
			// already in rank order
			cursor = db.getAllBoxofficeMovies(readableDB);

			// Rows are visited by position, so the list keeps the cursor's order.
			for (int rowNum = 0; rowNum < cursor.getCount(); rowNum++)
			{
				cursor.moveToPosition(rowNum);

				Movie movie = new Movie();
				movie.setMovieID(cursor.getColBoxofficeMovieID());
				movie.setMovieName(cursor.getColBoxofficeMovieName());
				movie.setBoxofficeWeekNumber(cursor.getColBoxofficeMovieWeekNumber());
				movie.setBoxofficeLastWeekRevenues(cursor.getColBoxofficeMovieLastWeekRevenues());
				movie.setBoxofficeTotalRevenues(cursor.getColBoxofficeMovieTotalRevenues());
				movie.setBoxofficeRankOrder(cursor.getColBoxofficeMovieRankOrder());
				movies.add(movie);
			}
		}
		catch (Exception e)
		{
			// no need to handle any exceptions here
		}
		finally
		{
			// Each close sits in its own try, so a handle that was never set, or a close that
			// fails, does not skip the remaining closes.
			try
			{
				db.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				readableDB.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				cursor.close();
			}
			catch (Exception e)
			{
			}
		}
		return movies;
	}

	private void updateTop10Movies()
	{
		top10MoviesList.postInvalidate();
		// popup progress bar and hit the server
		mProgressDialog = ProgressDialog.show(this, null, "Loading...", true);

		// execute is called from the list view's UI-thread queue 200 ms after the dialog is
		// requested; doInBackground ignores the single null argument.
		top10MoviesList.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				new SynchTask().execute(new Object[]{null});
			}
		}, 200);
	}

	/**
	 * This class makes the synchronization for the box office data in the background.
	 */
	private class SynchTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Runs off the UI thread; a false result from the synchroniser still falls through to
		 * publishing, so the list shows whatever the database already holds.
		 */
		protected Object doInBackground(Object... params)
		{
			if (!synchronizedToday())
			{
				// Only a true result records the day, so a failed synchronisation is tried again
				// on the next visit.
				if (MovieGuideSynchronize.synchBoxOfficeData(Top10MoviesActivity.this))
				{
					// set the date as synchronized today so we won't synchronize again
					setSynchronizedToday();
				}
			}

			// publishProgress makes onProgressUpdate run on the UI thread, where the list may be
			// rebuilt.
			publishProgress((Object) null);
			return null;
		}

		protected void onProgressUpdate(Object... progress)
		{
			publishTop10DataIntoListView();
		}

		/**
		 * Runs on the UI thread after doInBackground has returned.
		 */
		protected void onPostExecute(Object res)
		{
			mProgressDialog.dismiss();
		}
	}

	private class Top10MoviesAdapter extends ArrayAdapter<Movie>
	{
		public Top10MoviesAdapter(Context context, int textViewResourceId, List<Movie> movies)
		{
			super(context, textViewResourceId, movies);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Movie movie = getItem(position);

			// A fresh row is inflated on every call. The revenue texts below use %,d, which groups
			// digits by the default locale, e.g. 1500000 shows as "Total gross: $1,500,000".
			View main = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.top_10_movies_cell, null);

			((TextView) main.findViewById(R.id.top10MoviesCellBoxofficeOrder)).setText("" + movie.getBoxofficeRankOrder());
			((TextView) main.findViewById(R.id.top10MoviesCellMovieName)).setText(movie.getMovieName());
			((TextView) main.findViewById(R.id.top10MoviesCellLastWeekend)).setText(String.format("Last weekend: $%,d", movie.getBoxofficeLastWeekRevenues()));
			((TextView) main.findViewById(R.id.top10MoviesCellTotalGross)).setText(String.format("Total gross: $%,d", movie.getBoxofficeTotalRevenues()));

			return main;
		}
	}

	/**
	 * Stores today as yyyyMMdd, e.g. 20120303, under TOP_10_LAST_MODIFIED; any failure is ignored
	 * and leaves the old stamp in place.
	 */
	private void setSynchronizedToday()
	{
		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// store today's date as the last update date
			DateFormat singleDayFormatter = new SimpleDateFormat("yyyyMMdd");
			String lastSavedUpdateDate = singleDayFormatter.format(new Date(System.currentTimeMillis()));
			pref.edit().putString("TOP_10_LAST_MODIFIED", lastSavedUpdateDate).commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * True only when the stored stamp equals today's yyyyMMdd string. A missing key gives null,
	 * which never matches, so the first run always synchronises.
	 */
	private boolean synchronizedToday()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// the synchroniser writes "invaliddate" here to force a new synchronisation
		String lastSavedUpdateDate = pref.getString("TOP_10_LAST_MODIFIED", null);
		String todaysString = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		return todaysString.equals(lastSavedUpdateDate);
	}
}
