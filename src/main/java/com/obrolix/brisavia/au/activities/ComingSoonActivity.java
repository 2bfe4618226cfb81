/*
 * Shows a list of upcoming movies, each row with poster, name, categories, rating and cast. On
 * creation it loads a banner ad, then shows a loading dialog and, after a short delay, starts a
 * background task. That task fetches coming-soon data from the server at most once per calendar
 * day, tracked by a yyyyMMdd string in the default shared preferences. On the UI thread it then
 * reads every stored row into Movie objects, binds them through the adapter and dismisses the
 * dialog. Tapping a row opens the single-movie screen with that movie's id and name.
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

public class ComingSoonActivity extends Activity {
	AdView adView;
	AdRequest adRequest;
	private ListView comingSoonMoviesList;
	/**
	 * One downloader is shared by every row the adapter builds, so poster downloads for all cells
	 * go through the same instance.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Shown by updateComingSoonMovies and dismissed in the task's onPostExecute.
	 */
	private Dialog mProgressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coming_soon_screen);

		adView = (AdView) findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);

		comingSoonMoviesList = (ListView) findViewById(R.id.comingSoonScreenTitleListView);
		// The list view must be looked up first, because the update posts its delayed start
		// through that view.
		updateComingSoonMovies();
	}

	/*
	 * Used to load movies from database
	 */
	private void publishComingSoonDataIntoListView() {
		// Runs on the UI thread (from onProgressUpdate), after any server sync has finished
		// writing to the database.
		List<Movie> movies = getAllComingSoonMovies();
		ComingMoviesAdapter adapter = new ComingMoviesAdapter(this,
				R.layout.coming_soon_screen_cell, movies);
		comingSoonMoviesList.setAdapter(adapter);
		comingSoonMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Movie movie = (Movie) parent.getAdapter().getItem(position);
				Intent detailIntent = new Intent(ComingSoonActivity.this,
						SingleMovieActivity.class);
				detailIntent.putExtra("MOVIE_ID", movie.getMovieID());
				detailIntent.putExtra("MOVIE_NAME", movie.getMovieName());
				startActivity(detailIntent);
			}
		});
	}

	/*
	 * Used to load movies data from database and create a list of movies
	 */
	private List<Movie> getAllComingSoonMovies() {
		// Any exception is only logged, so the caller gets the movies read up to that point,
		// possibly an empty list.
		List<Movie> movies = new ArrayList<Movie>();

		int rowNum = 0;
		CinemasHelper db = null;
		CinemasHelper.ComingSoonMoviesCursor cursor = null;
		SQLiteDatabase readableDB = null;
		try {
			db = new CinemasHelper(this);
			readableDB = db.getReadableDatabase();
			cursor = db.getAllComingSoonMovies(readableDB);

			// Rows are visited by absolute position from 0 to count minus one.
			for (rowNum = 0; rowNum < cursor.getCount(); rowNum++) {
				cursor.moveToPosition(rowNum);
				Movie movie = new Movie();
				movie.setMovieID(cursor.getColComingSoonMovieID());
				movie.setMovieName(cursor.getColComingSoonMovieName());
				movie.setRating(cursor.getColComingSoonMovieRating());
				movie.setCast(cursor.getColComingSoonMovieCast());
				movie.setPosterURL(cursor.getColComingSoonMoviePosterURL());
				// A category id with no entry in the map gives null, which getView then leaves out
				// of the details text.
				Map<Integer, MovieCategory> categories = MovieCategory
						.loadAllMoviesCategories();
				movie.setCategory1(categories.get(new Integer(cursor
						.getColComingSoonCategory1ID())));
				movie.setCategory2(categories.get(new Integer(cursor
						.getColComingSoonCategory2ID())));
				movies.add(movie);
			}
		} catch (final Exception e) {
			Log.e("", e.toString());
		} finally {
			// Each close has its own try, so a null helper, database or cursor left by an earlier
			// exception does not stop the others from closing.
			try {
				db.close();
			} catch (final Exception e) {
			}
			try {
				readableDB.close();
			} catch (final Exception e) {
			}
			try {
				cursor.close();
			} catch (final Exception e) {
			}
		}

		return movies;
	}

	public class ComingMoviesAdapter extends ArrayAdapter<Movie> {
		public ComingMoviesAdapter(final Context context,
				final int textViewResourceId, final List<Movie> movies) {
			super(context, textViewResourceId, movies);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final Movie movie = getItem(position);

			final LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh cell is inflated for every position rather than reusing convertView.
			final LinearLayout main = (LinearLayout) inflater.inflate(
					R.layout.coming_soon_screen_cell, null);

			// add image
			try {
				final ImageView moviePoster = (ImageView) main
						.findViewById(R.id.comingSoonMovieCellLogo);

				// Without a poster URL no download starts and the image view keeps whatever its
				// layout sets.
				if (movie.getPosterURL() != null) {
					imageDownloader.download(movie.getPosterURL(),
							moviePoster);
				}
			} catch (final Exception e) {
				Log.e("-----", e.toString());
			}

			try {
				final TextView movieName = (TextView) main
						.findViewById(R.id.comingSoonMovieCellMovieName);
				movieName.setText(movie.getMovieName());
			} catch (final Exception e) {
				Log.e("", e.toString());
			}

			// Builds "category1,category2,rating"; for example category1 Drama, category2 null and
			// rating M gives "Drama,M", while no rating gives "Drama," with a trailing comma.
			String movieCategoriesDetails = "";
			if (movie.getCategory1() != null) {
				movieCategoriesDetails = movieCategoriesDetails
						+ movie.getCategory1().getCategoryName() + ",";
			}

			if (movie.getCategory2() != null) {
				movieCategoriesDetails = movieCategoriesDetails
						+ movie.getCategory2().getCategoryName() + ",";
			}

			if (movie.getRating() != null && !"".equals(movie.getRating())) {
				movieCategoriesDetails = movieCategoriesDetails
						+ movie.getRating();
			}

			final TextView details = (TextView) main
					.findViewById(R.id.comingSoonMovieCellMovieRating);
			details.setText(movieCategoriesDetails);

			try {
				if (movie.getCast() != null) {
					final TextView cast = (TextView) main
							.findViewById(R.id.comingSoonMovieCellMovieCast);
					cast.setText(movie.getCast());
				}
			} catch (final Exception e) {
				Log.e("", e.toString());
			}

			return main;
		}
	}

	/**
	 * Used to update movies in the background
	 */
	private void updateComingSoonMovies() {
		comingSoonMoviesList.postInvalidate();
		mProgressDialog = ProgressDialog.show(ComingSoonActivity.this, // context
				null, // title
				"Loading...", // message
				true); // indeterminate
		// The runnable runs on the UI thread 200 ms later, which is where AsyncTask.execute has to
		// be called.
		comingSoonMoviesList.postDelayed(new Runnable() {
			public void run() {
				new SynchTask().execute(new Object[] { null });
			}
		}, 200);
	}

	private class SynchTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// The network sync is skipped when one already succeeded today; the list is still
			// filled from the database either way.
			if (!synchronizedToday()) {
				final boolean success = MovieGuideSynchronize
						.synchComingSoonData(ComingSoonActivity.this);
				// Only a successful sync records the day, so a failed one is retried the next time
				// the screen opens.
				if (success) {
					setSynchronizedToday();
				}
			}
			// publishProgress makes onProgressUpdate fill the list on the UI thread; onPostExecute
			// then closes the dialog.
			publishProgress(new Object[] { null });
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			publishComingSoonDataIntoListView();
		}

		@Override
		protected void onPostExecute(Object res) {
			mProgressDialog.dismiss();

		}
	}

	/*
	 * Used to mark movies when loaded from server today
	 */
	private void setSynchronizedToday() {
		try {
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The day string uses the device's default time zone, so "today" changes at local
			// midnight.
			final DateFormat singleDayFormatter = new SimpleDateFormat(
					"yyyyMMdd");
			final String lastSavedUpdateDate = singleDayFormatter
					.format(new Date(System.currentTimeMillis()));

			// commit writes synchronously on the background thread that calls this.
			pref.edit().putString("COMING_SOON_LAST_MODIFIED",
					lastSavedUpdateDate).commit();
		} catch (final Exception e) {
		}
	}

	/*
	 * Used to check if movies synchronized today
	 */
	private boolean synchronizedToday() {
		// Stays false when no date is stored, when the stored day differs from today, or when
		// formatting today failed.
		boolean alreadySynchronized = false;

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String lastSavedUpdateDate = pref.getString(
				"COMING_SOON_LAST_MODIFIED", null);
		if (lastSavedUpdateDate != null) {
			final DateFormat singleDayFormatter = new SimpleDateFormat(
					"yyyyMMdd");
			String todaysString = "";
			try {
				todaysString = singleDayFormatter.format(new Date(System
						.currentTimeMillis()));
			} catch (final Exception e) {
			}

			// The empty check stops a failed format from matching; the stored value itself was
			// never empty when written.
			if (todaysString.equals(lastSavedUpdateDate)
					&& !"".equals(todaysString)) {
				alreadySynchronized = true;
			}
		}

		return alreadySynchronized;
	}
}
