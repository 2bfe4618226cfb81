/*
 * Shows the details of one movie. onCreate starts a banner ad request, seeds a Movie with the ID
 * and name passed as intent extras, then calls loadMovieDetails. loadMovieDetails reads the
 * remaining fields from the cinemas database, turns two category IDs into names, fills the text
 * views, enables the three link buttons only for non-empty links, and starts the poster download.
 * The public handlers that take a View build their intents from the same movie field, so they
 * depend on loadMovieDetails having filled it.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.utils.ImageDownloader;

import java.util.Map;

public class SingleMovieActivity extends Activity {
	/**
	 * Shared state: onCreate fills it partly, loadMovieDetails fills the rest, and every click
	 * handler reads it.
	 */
	Movie movie = new Movie();
	
	AdView adView;
	AdRequest adRequest;
	
	private final ImageDownloader imageDownloader = new ImageDownloader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_movie_details);
		adView = (AdView)findViewById(R.id.admob_layout);
		// The emulator and the listed device receive test ads instead of live ones.
		adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("TEST_DEVICE_ID")
			.build();
		adView.loadAd(adRequest);
		// The launching intent must carry extras, because getExtras() is used without a check;
		// getInt returns 0 when MOVIE_ID is absent.
		movie.setMovieID(getIntent().getExtras().getInt("MOVIE_ID"));
		movie.setMovieName(getIntent().getExtras().getString("MOVIE_NAME"));
		loadMovieDetails();
	}


	/**
	 * Everything runs inside one outer try, so a failure such as opening the database is logged
	 * and the screen keeps its layout defaults.
	 */
	private void loadMovieDetails() {
		try
		{	
			// get movie details from database
			CinemasHelper db=new CinemasHelper(this);
			SQLiteDatabase sql_db = db.getReadableDatabase();
			CinemasHelper.MoviesCursor cursor = db.getMovieByID(sql_db, movie.getMovieID());
			// If no row matches, these stay 0; if the map has no key 0, get returns null and both
			// categories are skipped below.
			int cat1 = 0;
			int cat2 = 0;
			// Only the first row is read; an unknown ID leaves the movie with just its ID and
			// name.
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				movie.setCast(cursor.getColMovieCast());
				movie.setCritic1(cursor.getColMovieCritic1());
				movie.setCritic2(cursor.getColMovieCritic2());
				movie.setCritic3(cursor.getColMovieCritic3());
				movie.setDirector(cursor.getColMovieDirector());
				movie.setDistributor(cursor.getColMovieDistributor());
				movie.setDuration(cursor.getColMovieDuration());
				movie.setImdbURL(cursor.getColMovieImdbURL());
				movie.setMonth(cursor.getColMovieMonth());
				movie.setOfficialWebSiteURL(cursor.getColMovieWebsiteURL());
				movie.setPosterURL(cursor.getColMoviePosterURL());
				movie.setQuicktimeTrailerURL(cursor.getColMovieQuicktimeURL());
				movie.setReleaseDate(cursor.getColMovieReleaseDate());
				movie.setSynopsis(cursor.getColMovieSynopsis());
				movie.setYoutubeURL(cursor.getColMovieYoutubeURL());
				movie.setRating(cursor.getColMovieRating());
				cat1 = cursor.getColMovieCategory1ID();
				cat2 = cursor.getColMovieCategory2ID();
			}			
			Log.d("","Number of entries in DB = " + cursor.getCount() + "\n" + movie.toString());
			// Cursor, database and helper are closed before any UI work, so nothing below touches
			// the database.
			cursor.close();
			sql_db.close();
			db.close();
			
			// get categories text from movie values
			Map<Integer,MovieCategory> map = MovieCategory.loadAllMoviesCategories();
			movie.setCategory1(map.get(new Integer(cat1)));
			movie.setCategory2(map.get(new Integer(cat2)));

			// Builds a comma-separated summary, with the flag recording whether anything has been
			// written so that only later parts get a leading comma. Example: category "Drama", no
			// second category, rating "M", duration 120 gives "Drama,M,120 min"; with nothing
			// known it stays empty.
			String movieCategoriesDetails = "";
			boolean comma = false;
			if (movie.getCategory1() != null) {
				movieCategoriesDetails += movie.getCategory1().getCategoryName();
				comma = true;				
			}
			if (movie.getCategory2() != null) {
				if (comma) {
					movieCategoriesDetails += "," + movie.getCategory2().getCategoryName();					
				}
				else {
					movieCategoriesDetails += movie.getCategory2().getCategoryName();
					comma = true;
				}
			}
			if (movie.getRating() != null && !"".equals(movie.getRating())) {
				if (comma) {
					movieCategoriesDetails += "," + movie.getRating();
				}
				else {
					movieCategoriesDetails += movie.getRating();
					comma = true;
				}
			}
			// A duration of 0 or less counts as unknown and is left out; the flag is not set
			// because nothing is appended after this.
			if (movie.getDuration() > 0) {
				if (comma) {
					movieCategoriesDetails += "," + movie.getDuration() + " min";
				}
				else {
					movieCategoriesDetails += movie.getDuration() + " min";					
				}
			}

			
			// set screen controls with movie values
			try {
				TextView movieName = (TextView) findViewById(R.id.singleMovieNameTextView);
				movieName.setText(movie.getMovieName());		
	        } catch (Exception e) {}
			try {
				TextView cast = (TextView) findViewById(R.id.singleMovieCastTextView);
				if (movie.getCast() != null)
					cast.setText(movie.getCast());		
			} catch (Exception e) {}
			try {
				TextView categoriesTextView = (TextView) findViewById(R.id.SingleMovieCategoryAndTimeTextView);
				categoriesTextView.setText(movieCategoriesDetails);			
			} catch (Exception e) {}
			try {
				if (movie.getDirector() != null && !"".equals(movie.getDirector())) {
					TextView director = (TextView) findViewById(R.id.singleMovieDirectorTextView);
					director.setText("Director: " + movie.getDirector());					
				}
			} catch (Exception e) {}
			try {
				TextView movieDesc = (TextView) findViewById(R.id.SingleMovieLongDescriptionTextView);
				// ScrollingMovementMethod lets a long synopsis scroll inside the TextView.
				movieDesc.setText(movie.getSynopsis());
				//Make TextView scrollable
				movieDesc.setMovementMethod(new ScrollingMovementMethod());
			} catch (Exception e) {}
			// Each button is enabled only for a non-null, non-empty value, which keeps the
			// matching click handler below from being used with a missing link once this code has
			// run.
			Button trailerButton = (Button)findViewById(R.id.SingleMovieButtonTrailer);
			if (movie.getYoutubeURL() != null) {
				if (!"".equals(movie.getYoutubeURL()))
					trailerButton.setEnabled(true);
				else
					trailerButton.setEnabled(false);
			}
			else
				trailerButton.setEnabled(false);
			
			Button imdbButton = (Button)findViewById(R.id.SingleMovieButtonIMDB);
			if (movie.getImdbURL() != null) {
				if (!"".equals(movie.getImdbURL()))
					imdbButton.setEnabled(true);
				else
					imdbButton.setEnabled(false);
			}
			else
				imdbButton.setEnabled(false);

			Button webButton = (Button)findViewById(R.id.SingleMovieButtonWeb);
			if (movie.getOfficialWebSiteURL() != null) {
				if (!"".equals(movie.getOfficialWebSiteURL()))
					webButton.setEnabled(true);
				else
					webButton.setEnabled(false);
			}
			else
				webButton.setEnabled(false);
			
			// The poster is fetched only for a non-empty URL, and a failure is printed without
			// affecting the rest of the screen.
			if (movie.getPosterURL() != null && !"".equals(movie.getPosterURL())) {
		        try {
					ImageView poster = (ImageView) findViewById(R.id.singleMoviePosterImageView);
			        imageDownloader.download(movie.getPosterURL(), poster);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		}
		catch (Exception e)
		{
			Log.e("",e.toString());
		}
	}
	
    public void sendToFriend(View view) {
		// There is no space after the colon: name "Alien" gives "Check out movie:Alien".
		String shareMessage = "Check out movie:" + movie.getMovieName();
		Intent detailIntent = new Intent(this, ShareActivity.class);
		detailIntent.putExtra("SHARE_MESSAGE", shareMessage);
		startActivity(detailIntent); 
    }   
    
    public void trailerButtonClicked (View view) {
		// The stored value is appended as a YouTube video ID to the watch URL, not used as a full
		// URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?v="+movie.getYoutubeURL()));
		startActivity(browserIntent);    	
    }

    public void imdbButtonClicked (View view) {
		// The IMDb value is appended as a title path segment, while the official website value
		// below is parsed as a complete URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imdb.com/title/"+movie.getImdbURL()));
		startActivity(browserIntent);    	
    }

    public void webButtonClicked (View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getOfficialWebSiteURL()));
		startActivity(browserIntent);    	
    }
}
