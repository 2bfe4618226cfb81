/*
 * Shows cinemas as expandable groups and the movies they screen on one date as children. Movies
 * are loaded from the SQLite database only when a group is expanded. Group maps keep their Cinema
 * under the key "NAME", and child maps keep their Movie under "MOVIE". onGroupExpanded reads the
 * cinema's rows into Movie objects and swaps them into the child list shared with the superclass,
 * then calls notifyDataSetChanged. Each child view builds a details line from the categories,
 * rating and duration, turns the 24-hour session times into 12-hour text, and fetches the poster
 * through ImageDownloader.
 */
package com.obrolix.brisavia.au.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.utils.ImageDownloader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class InCinemasTodayExpandableListAdapter extends
		SimpleExpandableListAdapter {

	private Context mContext;
	
	private Date date;
	
	/**
	 * Maps category IDs read from the database to MovieCategory objects; an ID with no entry gives
	 * a null category.
	 */
	private Map<Integer, MovieCategory> categoriesMap;
	
	private final ImageDownloader imageDownloader = new ImageDownloader();
	
	/**
	 * The same list object is passed to the superclass, so replacing an entry here changes the
	 * children the list displays.
	 */
	private  List<List<Map<String, Movie>>> moviesData;
	
	public InCinemasTodayExpandableListAdapter(
			Context context, 
			List<Map<String, Cinema>> cinemasData,
			int expandedCinemasLayoutID, 
			int collapsedCinemasLayoutID,
			String[] cinemasFrom, 
			int[] cinemasTo, 
			List<List<Map<String, Movie>>> moviesData,
			int moviesLayoutID, 
			int lastMovieLayoutID, 
			String[] moviesFrom,
			int[] moviesTo,
			Map<Integer, MovieCategory> categoriesMap,
			Date date) {
		
		/*
		 * Call parent.
		 */
		super(context, 
				cinemasData, 
				expandedCinemasLayoutID, 
				collapsedCinemasLayoutID, 
				cinemasFrom, 
				cinemasTo, 
				moviesData, 
				moviesLayoutID,
				lastMovieLayoutID, 
				moviesFrom, 
				moviesTo);
		
		this.mContext = context;
		
		this.moviesData = moviesData;
		
		this.categoriesMap = categoriesMap;
		
		this.date = date;
		
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		/*
		 * Retrieve the cinema object.
		 */
		Cinema cinema = 
			((HashMap<String, Cinema>)this.getGroup(groupPosition)).get("NAME");
		
		/*
		 * Get cell layout inflater.
		 */
		LayoutInflater vi = 
			(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Fresh group cell per call filled with name, street address and a "Ph: " prefixed phone
		// number.
		LinearLayout main = (LinearLayout) vi.
				inflate(R.layout.in_cinemas_today_cell,  null);
		
		/*
		 * Set layout data.
		 */
		TextView cinemaName = (TextView) main.findViewById(R.id.inCinemasTodayCellCinemaName);
		cinemaName.setText(cinema.getCinemaName());
		
		TextView cinemaAddress = (TextView) main.findViewById(R.id.inCinemasTodayCellCinemaAddress);
		cinemaAddress.setText(cinema.getStreetAddress());
		
		TextView cinemaPhoneNumber = (TextView) main.findViewById(R.id.inCinemasTodayCellCinemaPhoneNumber);
		cinemaPhoneNumber.setText("Ph: " + cinema.getPhoneNumber());
		
		return main;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {

		// The movie list is reloaded from the database on every expansion, so the group's children
		// come from a fresh query each time it opens.
		Cinema cinema = 
			((HashMap<String, Cinema>)this.getGroup(groupPosition)).get("NAME");
		
		/*
		 * Retrieve movies for cinema today.
		 */
		List<Map<String, Movie>> moviesList = this.loadMoviesInCinemaToday(
				cinema, this.date);
		
		/*
		 * Set movies list for the cinema.
		 */
		this.moviesData.set(groupPosition, moviesList);
		
		// Refreshing before the superclass call makes the list read the group's new child count.
		notifyDataSetChanged();
		
	    super.onGroupExpanded(groupPosition);
	    
	}
	
	
	  
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		/*
		 * Retrieve the movie object.
		 */
		Movie movie = 
			((HashMap<String, Movie>)this.getChild(groupPosition, childPosition)).get("MOVIE");
		
		/*
		 * Get cell layout inflater.
		 */
		LayoutInflater vi = 
			(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout main = (LinearLayout) vi.
				inflate(R.layout.in_cinemas_today_movie_cell,  null);
		
		/*
		 * Set movie name.
		 */
		TextView movieName = 
			(TextView)main.findViewById(R.id.inCinemasTodayCellMovieName);
		
		movieName.setText(movie.getMovieName());
		
		/*
		 * Movie details.
		 */
		TextView movieDetails = 
			(TextView)main.findViewById(R.id.inCinemasTodayCellMovieDetails);
		
		// Builds a comma-joined details line, where comma records whether anything has already
		// been written; for example category1 "Drama", no category2, rating "M" and duration 120
		// give "Drama,M,120 min".
		String movieDetailsString = "";
		boolean comma = false;
		if (movie.getCategory1() != null){
			movieDetailsString = movieDetailsString + movie.getCategory1().getCategoryName();
			comma = true;
		}
		if (movie.getCategory2() != null){
			if (comma)
				movieDetailsString = movieDetailsString + "," + movie.getCategory2().getCategoryName();
			else{
				movieDetailsString = movieDetailsString + movie.getCategory2().getCategoryName();
				comma = true;
			}
		}
		
		// Null or empty ratings are left out entirely.
		if ( movie.getRating() != null && !"".equals(movie.getRating())){
			if ( comma ){
				movieDetailsString = movieDetailsString + "," + movie.getRating();
			}
			else{
				movieDetailsString = movieDetailsString + movie.getRating();
				comma = true;
			}
		}
		
		// Zero or negative durations are omitted; no flag update is needed afterwards because
		// duration is the last field.
		if (movie.getDuration() > 0){
			if (comma)
				movieDetailsString = movieDetailsString + "," + movie.getDuration() + " min";
			else 
				movieDetailsString = movieDetailsString + movie.getDuration() + " min";
		}
		movieDetails.setText(movieDetailsString);
		
		/*
		 * Set movie's execution times.
		 */
		TextView movieTimesInCinema = 
			(TextView)main.findViewById(R.id.inCinemasTodayCellMovieTimes);
		String times = formatSessionsTime(movie.getTimesInCinema());
		movieTimesInCinema.setText(times);
		
		/*
		 * Set movie poster.
		 */
		if ( movie.getPosterURL() != null && ! "".equals(movie.getPosterURL())){
			// The poster is fetched only for a non-empty URL; otherwise the logo ImageView keeps
			// whatever the layout gives it.
			imageDownloader.download(movie.getPosterURL(), 
					(ImageView)main.findViewById(R.id.inCinemasTodayCellMovieLogo) );
			
		}
		
		return main;
	}
	
	
	/**
	 * Load movies.
	 * 
	 * @param cinema
	 * 
	 * @return movies list for cinema
	 */
	private List<Map<String, Movie>> loadMoviesInCinemaToday(Cinema cinema, Date date) {
		
		// Each movie is wrapped in its own single-entry map under "MOVIE", the shape getChildView
		// reads back.
		List<Map<String, Movie>> movies = new ArrayList<Map<String, Movie>>();
		
		/*
		 * Create cinema helper instance
		 */
		final CinemasHelper cinemaHelper = new CinemasHelper(this.mContext);
		
		/*
		 * Retrieve the db in read mode
		 */
		final SQLiteDatabase db = cinemaHelper.getReadableDatabase();
		
		/*
		 * Get all movies for the cinema, specified date
		 */
		CinemasHelper.MoviesCursor moviesCursor = 
			cinemaHelper.getMoviesInCinema(db, cinema.getCinemaID(), date);
		
		/*
		 * Iterate through movies
		 */
		for ( int rowNum = 0; rowNum < moviesCursor.getCount(); rowNum ++ ){
			
			// The cursor must be positioned on the row before any column getter is read.
			moviesCursor.moveToPosition(rowNum);
			
			/*
			 * Create movie object
			 */
			Movie movie = new Movie();
			movie.setMovieID(moviesCursor.getColMovieID());
			movie.setMovieName(moviesCursor.getColMovieName());
			movie.setRating(moviesCursor.getColMovieRating());
			movie.setMarathon(moviesCursor.getColMovieMarathon());
			movie.setTimesInCinema(moviesCursor.getColMovieInCinemaTimes());
			movie.setDayInCinema(moviesCursor.getColMovieInCinemaDay());
			movie.setPosterURL(moviesCursor.getColMoviePosterURL());
			movie.setDuration(moviesCursor.getColMovieDuration());
			// Boxes the column ID to match the Integer map keys; an ID absent from categoriesMap
			// leaves the category null, and getChildView then skips it.
			movie.setCategory1(categoriesMap.get(new Integer(moviesCursor.getColMovieCategory1ID())));
			movie.setCategory2(categoriesMap.get(new Integer(moviesCursor.getColMovieCategory2ID())));
			
			Map<String, Movie> map = new HashMap<String, Movie>();
			map.put("MOVIE", movie);
			
			/*
			 * Add the movie into the list
			 */
			movies.add(map);
		}
		
		/*
		 * Close db.
		 */
		db.close();
		cinemaHelper.close();
		// All rows have already been copied into Movie objects, so nothing reads from the cursor
		// after these resources are released.
		moviesCursor.close();
		
		return movies;
	}
	
	/**
	 * Format incoming sessions times string for correct displaying.
	 * 
	 * @param sessionsTime list of sessions times 
	 * 
	 * @return formatted times list
	 */
	private String formatSessionsTime(String sessionsTime){
		
		String targetTimeString = "";
		
        // Splits the comma-separated session list; for example "1030,1915" yields "1030" and
        // "1915".
        Pattern p = Pattern.compile(",");
        String[] result = p.split(sessionsTime);
        
        DateFormat sourceDateFormat = new SimpleDateFormat("HHmm");
        // The output format is 12-hour with an AM/PM marker, so "1915" becomes "07.15 PM".
        DateFormat targetDateFormat = new SimpleDateFormat("hh.mm a");
        
        boolean first = true;
        
        for (String string : result){
        	
        	try {
				Date date = sourceDateFormat.parse(string);
				
				// first makes sure the ", " separator is written only between printed times, so an
				// unparseable leading entry leaves no stray separator at the start.
				if ( first ){
					targetTimeString = targetTimeString + targetDateFormat.format(date);
					first = false;
				}
				else{
					targetTimeString = targetTimeString + ", " + targetDateFormat.format(date); 
				}
				
			} catch (Exception e) {
				/*
				 * Ignore issues.
				 */
			}
        	
        }
        
        // An empty string is returned when no entry parses.
        return targetTimeString;
	}

}
