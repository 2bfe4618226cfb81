/*
 * Shows new-release movies as a list with poster, name, categories, rating and cast, and opens
 * SingleMovieActivity when a row is tapped. onCreate starts an ad load and calls
 * updateNewReleasesMovies, which shows a progress dialog and starts SynchTask 200 ms later. The
 * task syncs new-release data at most once per local calendar day, tracked by a yyyyMMdd string in
 * the "NEW_RELEASES_MODIFIED" preference. It then reads every stored row on the UI thread and
 * binds them through NewReleasesMoviesAdapter.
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
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.utils.ImageDownloader;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewReleasesActivity extends Activity
{
	private ListView newReleasesMoviesList;
	private Dialog mProgressDialog;
	
	AdView adView;
	AdRequest adRequest;

	/**
	 * One downloader is shared by every row the adapter builds.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_releases_screen);
		
		// Create the adView
        adView = (AdView)findViewById(R.id.admob_layout);
        
        adRequest = new AdRequest.Builder()
		        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .addTestDevice("TEST_DEVICE_ID")
		        .build();

        // Start loading the ad in the background
        adView.loadAd(adRequest);
		
		newReleasesMoviesList = (ListView) findViewById(R.id.newReleasesScreenTitleListView);

		updateNewReleasesMovies();
	}

	/**
	 * Builds a new adapter from the database on each call, so the list shows whatever rows are
	 * stored, whether or not the sync ran. A tap passes only the movie id and name.
	 */
	private void publishNewReleasesDataIntoListView()
	{
		// get all records then publish them
		List<Movie> movies = getAllNewReleasesMovies();

		// create an array adapter to display the Movies
		NewReleasesMoviesAdapter adapter = new NewReleasesMoviesAdapter(this, R.layout.new_releases_screen_cell, movies);

		// publish movies into list view
		newReleasesMoviesList.setAdapter(adapter);

		// add row click handler
		newReleasesMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Movie movie = (Movie) parent.getAdapter().getItem(position);

				// push the detail activity
				Intent detailIntent = new Intent(NewReleasesActivity.this, SingleMovieActivity.class);

				detailIntent.putExtra("MOVIE_ID", movie.getMovieID());
				detailIntent.putExtra("MOVIE_NAME", movie.getMovieName()); 
				
				startActivity(detailIntent);
			}
		});
	}

	/**
	 * Reads every new-release row into a Movie. Any exception during the read ends the loop, and
	 * the movies collected so far are returned, possibly none. Each close in finally has its own
	 * try, so a null reference or a failing close does not skip the others.
	 */
	private List<Movie> getAllNewReleasesMovies()
	{
		List<Movie> movies = new ArrayList<Movie>();
		CinemasHelper db = null;
		SQLiteDatabase readableDB = null; 
		CinemasHelper.NewReleasesMoviesCursor cursor = null;
		try
		{
			db = new CinemasHelper(this);
			readableDB = db.getReadableDatabase(); 
			cursor = db.getAllNewReleasedMovies(readableDB);

			for(int rowNum=0; rowNum<cursor.getCount(); rowNum++)
			{
				cursor.moveToPosition(rowNum);

				Movie movie = new Movie();
				movie.setMovieID(cursor.getColNewReleasesMovieID());
				movie.setMovieName(cursor.getColNewReleasesMovieName());
				movie.setRating(cursor.getColNewReleasesMovieRating());
				movie.setCast(cursor.getColNewReleasesMovieCast());
				movie.setPosterURL(cursor.getColNewReleasesMoviePosterURL());
				
				Map<Integer,MovieCategory> categories = MovieCategory.loadAllMoviesCategories();
				// Category ids are looked up in the category map, and an id that is not found
				// leaves the category null, which getView then omits.
				movie.setCategory1(categories.get(new Integer(cursor.getColNewReleasesCategory1ID())));
				movie.setCategory2(categories.get(new Integer(cursor.getColNewReleasesCategory2ID())));
				movies.add(movie);
			}
		}
		catch(Exception e)
		{
			// no need to handle any exceptions here
		}
		finally
		{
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

	private void updateNewReleasesMovies()
	{

		// The dialog shown here is dismissed only in SynchTask.onPostExecute. The task starts 200
		// ms later on the list view's handler.
		newReleasesMoviesList.postInvalidate();
		// popup progress bar and hit the server
		mProgressDialog = ProgressDialog.show(this, null,"Loading...", true);

		newReleasesMoviesList.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				new SynchTask().execute(new Object[]{null});
			}
		}, 200);
	}

	/**
	 * This class make the synchronization for the new releases data in the background.
	 */
	private class SynchTask extends AsyncTask<Object, Object, Object>
	{	
		/**
		 * The network sync is skipped when it already succeeded today. The day is marked only when
		 * synchNewReleasesData returns true, so a failed attempt is retried on the next visit. The
		 * screen is published in every case.
		 */
		protected Object doInBackground(Object... params)
		{
			// synchronize
			if(!synchronizedToday())
			{
				if(MovieGuideSynchronize.synchNewReleasesData(NewReleasesActivity.this))
				{
					// set the date as synchronized today !! important so we won't synchronize again
					setSynchronizedToday();
				}
			}

			// publish screen
			publishProgress((Object)null);
			return null;
		}

		protected void onProgressUpdate(Object... progress)
		{
			// Load screen data
			publishNewReleasesDataIntoListView();
		}

		protected void onPostExecute(Object res)
		{
			mProgressDialog.dismiss();
		}
	}

	private class NewReleasesMoviesAdapter extends ArrayAdapter<Movie>
	{
		public NewReleasesMoviesAdapter(Context context, int textViewResourceId, List<Movie> movies)
		{
			super(context, textViewResourceId, movies);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. The poster, name and
		 * cast steps each have their own try, so one failing field does not stop the others.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Movie movie = getItem(position);

			// Inflate the view
			LinearLayout main = (LinearLayout)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_releases_screen_cell, null);

			// Load the movie poster
			try
			{
				ImageView moviePoster = (ImageView)main.findViewById(R.id.newReleasesMovieCellLogo);
				if(movie.getPosterURL() != null)
					imageDownloader.download(movie.getPosterURL(), moviePoster);
			}
			catch (Exception e) { Log.e("-----", e.toString());}

			// Load movie name
			try
			{
				TextView movieName = (TextView)main.findViewById(R.id.newReleasesMovieCellMovieName);
				movieName.setText(movie.getMovieName());
			}
			catch (Exception e) { Log.e("", e.toString());}

			// Joins the category names, each followed by a comma, with a non-empty rating after
			// them. For example, "Drama", "Comedy" and "M" give "Drama,Comedy,M".
			String movieCategoriesDetails = "";
			if(movie.getCategory1() != null)
				movieCategoriesDetails += movie.getCategory1().getCategoryName()+",";
			if(movie.getCategory2() != null)
				movieCategoriesDetails += movie.getCategory2().getCategoryName()+",";
			if(movie.getRating() != null && !"".equals(movie.getRating()))
				movieCategoriesDetails += movie.getRating();

			TextView details = (TextView)main.findViewById(R.id.newReleasesMovieCellMovieRating);
			details.setText(movieCategoriesDetails);

			try
			{
				if(movie.getCast() != null)
				{
					TextView cast = (TextView)main.findViewById(R.id.newReleasesMovieCellMovieCast);
					cast.setText(movie.getCast());
				}
			}
			catch (Exception e)
			{
				Log.e("", e.toString());
			}

			
			return main;
		}
	}

	/**
	 * Stores today's date, in the device's default time zone, as yyyyMMdd. commit writes it
	 * synchronously on the background thread. Any failure is swallowed, so the next visit simply
	 * syncs again.
	 */
	private void setSynchronizedToday()
	{
		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// store today's date as the last update date
			DateFormat singleDayFormatter  = new SimpleDateFormat("yyyyMMdd");
			String lastSavedUpdateDate = singleDayFormatter.format(new Date(System.currentTimeMillis()));
			pref.edit().putString("NEW_RELEASES_MODIFIED", lastSavedUpdateDate).commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * True only when the stored string equals today's date formatted the same way and is not
	 * empty. A missing preference gives false, so the first run always syncs, and the check rolls
	 * over at local midnight.
	 */
	private boolean synchronizedToday()
	{
		boolean result = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// get the shared preference with the last update date
		String lastSavedUpdateDate = pref.getString("NEW_RELEASES_MODIFIED", null);
		if(lastSavedUpdateDate != null)
		{
			DateFormat singleDayFormatter  = new SimpleDateFormat("yyyyMMdd");
			String todaysString = "";
			try
			{
				todaysString = singleDayFormatter.format(new Date(System.currentTimeMillis()));
			}
			catch (Exception e)
			{
			}
			if(todaysString.equals(lastSavedUpdateDate) && !"".equals(todaysString))
				result = true;
		}
		return result;
	}
}
