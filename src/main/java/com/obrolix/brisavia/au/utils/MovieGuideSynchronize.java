/*
 * Keeps a local SQLite store of movies, cinemas, sessions and movie lists in step with remote XML
 * feeds for the region saved under the TVGUIDE_REGION preference. A meta file is parsed once into
 * a shared map of per-day file info. Each day's modification string is compared with the one saved
 * in preferences after the last successful import, so a feed is downloaded only when it has
 * changed. Cinemas and movies are imported before the sessions of the requested day. Every sync
 * method catches its own exceptions and reports success through a boolean or only through the log.
 */
package com.obrolix.brisavia.au.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obrolix.brisavia.au.client.MovieFeedParser;
import com.obrolix.brisavia.au.client.TvGuideParser;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCinemaSession;
import com.obrolix.brisavia.au.model.MovieFeed;
import com.obrolix.brisavia.au.model.UpdateFileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MovieGuideSynchronize {
	
	
	/**
	 * Poster cache keyed by image URL, filled only by downloadBitmap; nothing here ever evicts
	 * entries, so it lasts as long as the class stays loaded.
	 */
	public static final Map<String, Bitmap> moviesPosters = new HashMap<String, Bitmap>();
	
	/**
	 * Feed file info keyed by a yyMMdd day string, as both sync paths look it up; filled by
	 * parseTVGuideMeta only while empty, so the meta file is fetched at most once unless a load
	 * leaves the map empty.
	 */
	public static final Map<String, UpdateFileInfo> MOVIE_FEEDS_FILES_STATE = new HashMap<String, UpdateFileInfo>();
	/**
	 * Wipes the stored data and sync markers for a region that is being left, so the next sync for
	 * any region downloads everything again. All failures are logged and swallowed, and a failure
	 * part way leaves the later steps undone.
	 */
	public static void deleteMoviesSynchInfoForCity(Context context, String oldRegionCode){
		try{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Passing null to putString removes the key, which forces the next cinemas and movies
			// import for this region.
			pref.edit().putString("MOVIES_D_LAST_SYNCH"+oldRegionCode, null).commit();
			
			try{
				 
				    // Meta loading sits in its own try block so that a network or parse failure
				    // does not stop the cleanup below.
				    if(MOVIE_FEEDS_FILES_STATE.size() == 0){
				    	
					InputStream metaFileStream;
					 FileRetriever retrieverForMeta = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
							
					 metaFileStream  = retrieverForMeta.retrieveStream("http://www.feeds-host.example/datafeeds/apps/movies/meta.xml");
					
					TvGuideParser parser = new TvGuideParser();
					
					 parser.parseTVGuideMeta(metaFileStream, MOVIE_FEEDS_FILES_STATE);
					 
				    }
				    }catch (Exception e) {
				    			 Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n"+e.toString());
				    		 
						}
			
			// clear the per-day sessions synch state of every day synchronised for the region
			for(String key : pref.getAll().keySet()){
				// Per-day session markers are the region key followed by a yyMMdd suffix, so this
				// prefix test also matches the cinemas key removed above.
				if(key.startsWith("MOVIES_D_LAST_SYNCH"+oldRegionCode))
					pref.edit().putString(key,  null).commit();
			}
			
					
			// Resets the three list stamps to the same marker value that the cinemas and movies
			// import writes after it empties the movies table.
			pref.edit().putString("COMING_SOON_LAST_MODIFIED", "invaliddate").commit();
			pref.edit().putString("NEW_RELEASES_MODIFIED", "invaliddate").commit();
			pref.edit().putString("TOP_10_LAST_MODIFIED", "invaliddate").commit();
			pref.edit().putString("CINEMAS_SORTED", null).commit();
			
			CinemasHelper db = new CinemasHelper(context);
			
			SQLiteDatabase writableDB = db.getWritableDatabase();
			
			
			Log.e("MovieFeed", "=============== START DELETING ALL MOVIES FROM DATABASE===============");
			// Movies, cinemas and sessions are all cleared here, unlike the regular import, which
			// replaces only movies and sessions of a single day.
			db.deleteAllMovies(writableDB);	
			db.deleteAllCinemas(writableDB);
			db.deleteAllSessions(writableDB);
			writableDB.close();
			db.close();
			Log.e("MovieFeed", "=============== END DELETING ALL MOVIES FROM DATABASE===============");
			
			
		}
		catch (Exception e) {
			Log.e("",""+e.toString());
		}	
		
		
		
	}
	/**
	 * Entry point for bringing one day up to date. With no region saved it does nothing. Otherwise
	 * it makes sure the meta map is loaded, refreshes cinemas and movies against today's file
	 * entry, then refreshes the sessions of dayToLoad against that day's entry.
	 */
	public static void synchMoviesAndCinemas(Context context, Date dayToLoad){
		try{
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String regionAreaCode = pref.getString("TVGUIDE_REGION", null);
			
			 Log.e("synchMoviesAndCinemas"," synchMoviesAndCinemas for day "+dayToLoad);
			
			if(regionAreaCode==null)
				return;
			
			DateFormat reverseDayformatter = new SimpleDateFormat("yyMMdd");
		
			
			//update the movie feeds files information...
			try{
				 
			    // Because the map is static and filled only when empty, a failed load leaves it
			    // empty and the next call tries again.
			    if(MOVIE_FEEDS_FILES_STATE.size() == 0){
			    	
				InputStream metaFileStream;
				Log.e("START - META ","START - META Load... \nhttp://www.feeds-host.example/datafeeds/apps/movies/meta.xml");
				 FileRetriever retrieverForMeta = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
						
				 metaFileStream  = retrieverForMeta.retrieveStream("http://www.feeds-host.example/datafeeds/apps/movies/meta.xml");
				
				TvGuideParser parser = new TvGuideParser();
				
				 parser.parseTVGuideMeta(metaFileStream, MOVIE_FEEDS_FILES_STATE);
				
				Log.e("END - META ","END - META Load... \nhttp://www.feeds-host.example/datafeeds/apps/movies/meta.xml");
				 
			    }
			    }catch (Exception e) {
			    			 Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n"+e.toString());
			    		 
					}
			//cinemas and movies are checked against today's feed file
			Date todayDay = new Date(System.currentTimeMillis());
			
			// Cinemas and movies are always judged against today's entry, whatever day was asked
			// for.
			String todayDayDate = reverseDayformatter.format(todayDay);
			
			UpdateFileInfo cinemasAndmoviesFile = MOVIE_FEEDS_FILES_STATE.get(todayDayDate);
			
			//first synchronize cinemas then sessions
			boolean needToSynchCinemas = false;
			
			
			// A missing entry for today forces the import; it then runs with a null stamp, which
			// clears the marker, so each later call imports again until the meta lists today.
			if(cinemasAndmoviesFile!=null){
				
				String cinemasAndMoviesLastSynch = pref.getString("MOVIES_D_LAST_SYNCH"+regionAreaCode, null);
				
				if(cinemasAndMoviesLastSynch == null){
					needToSynchCinemas = true;
					
				}else{
					if(!cinemasAndMoviesLastSynch.equals(cinemasAndmoviesFile.getModificationTimeString())){
						needToSynchCinemas = true;					}
				}
				
			}
			else{
				needToSynchCinemas = true;
			}
			
			if(needToSynchCinemas){
				// Runs before the sessions step, so sessions for the day are inserted after the
				// cinemas and movies import for the same call.
				synchMoviesAndCinemas(context, cinemasAndmoviesFile != null ? cinemasAndmoviesFile.getModificationTimeString() : null);
			}
			
			String sessionsDayToSynchronize = reverseDayformatter.format(dayToLoad);
			
			// Unlike cinemas, a day absent from the meta map is skipped entirely and its sessions
			// are left as they are.
			UpdateFileInfo sessionsFileToSynchronize = MOVIE_FEEDS_FILES_STATE.get(sessionsDayToSynchronize);
			
			
			if(sessionsFileToSynchronize != null){
				
				// Session markers are stored per region and per day, so each yyMMdd day keeps its
				// own last-seen modification string.
				String sessionsInDateLastSynch = pref.getString("MOVIES_D_LAST_SYNCH"+regionAreaCode+sessionsDayToSynchronize, null);
				
				boolean day_sessions_need_update = false;
				
				if(sessionsInDateLastSynch == null){
					day_sessions_need_update = true;
					
				}else{
					if(!sessionsInDateLastSynch.equals(sessionsFileToSynchronize.getModificationTimeString())){
						day_sessions_need_update = true;			
						}
				}
				
				if(day_sessions_need_update){
					
					synchSessionsForDay(context, dayToLoad, sessionsFileToSynchronize.getModificationTimeString());
					
				}
				
			}
		}catch (Exception e) {
			 Log.e("synchMoviesAndCinemas"," ERROR synchMoviesAndCinemas for day "+dayToLoad);
			 e.printStackTrace();
		}		
	}
	
	                                                                             
	/**
	 * Downloads the zipped session file of one day for the saved region and replaces that day's
	 * stored sessions. The marker is written only after the inserts succeed, so a failed attempt
	 * is retried on the next call. Returns false if there is no region or anything throws.
	 */
	private static boolean synchSessionsForDay(Context context, Date day, String lastSynchronizedTimestamp){
		 
		boolean result = true;
		CinemasHelper db = null;
		SQLiteDatabase writableDB = null;
		
		try{
			

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String regionAreaCode = pref.getString("TVGUIDE_REGION", null);
			
			if(regionAreaCode==null)
				return false;

			DateFormat reverseDayformatter = new SimpleDateFormat("yyMMdd");
			String fileDayDate = reverseDayformatter.format(day);
			
			// The remote path is built from the region code and the same yyMMdd day string that
			// keys the meta map.
			String fileName = "http://www.feeds-host.example/datafeeds/apps/movies/"+regionAreaCode+"/sessiontimes/"+fileDayDate+".xml.zip";
			
			Log.e("MovieFeed", "File Name => " + fileName);
			
			
			Log.e("MovieFeed", "=============== START DOWNLOADING AND PARSING===============\n"+fileName);
			FileRetriever retriever = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
		
			
			// Each zip entry is handed to the parser, and only the first element of the list that
			// extract returns is used.
			List<MovieCinemaSession> mSessions = ZipArchiveUtils.extract(retriever.retrieveStream(fileName), new ZipArchiveUtils.ZipEntryHandler<List<MovieCinemaSession>>() {
				
				@Override
				public List<MovieCinemaSession> handle(ZipEntry entry, ZipInputStream zin) throws IOException {
					
					MovieFeedParser parser = new MovieFeedParser(); 
					
					return parser.parseSessions(zin);
				}
			}).get(0);
			
			
			Log.e("MovieFeed", "\n=============== END DOWNLOADING AND PARSING===============\n"+fileName);
			
				
			Log.e("MovieFeed", " Number of Sessions    = "+mSessions.size());
			
			db = new CinemasHelper(context);	
			writableDB = db.getWritableDatabase();
								
			Log.e("MovieFeed", "=============== START CLEANING SESSIONS FOR DAY "+day+" ===============");
			// Old sessions for the day are deleted before the insert, so running this twice does
			// not leave duplicate rows.
			db.deleteSessionsForDay(writableDB, day);
		
			Log.e("MovieFeed", "=============== END CLEANING SESSIONS FOR DAY "+day+" ===============");
		
		
			Log.e("MovieFeed", "\n=============== START INSERTING ("+mSessions.size()+") SESSIONS===============");
			db.insertMovieSessions(writableDB, mSessions);
			
			Log.e("MovieFeed", "=============== END INSERTING ("+mSessions.size()+") SESSIONS===============");
											
			writableDB.close();											
			
			db.close();
			
			pref.edit().putString("MOVIES_D_LAST_SYNCH"+regionAreaCode+fileDayDate, lastSynchronizedTimestamp).commit();
			
			
		}catch (Exception e) {
			
			Log.e("",""+e.toString());
			result = false;
		}finally{
			// Closing again in finally covers the exception path; when db or writableDB is still
			// null, the thrown exception is swallowed.
			try{
				db.close();
			}catch (Exception e) {}
			try{
				writableDB.close();
			}catch (Exception e) {}
		}
		return result;
	}
	
	/**
	 * Downloads the region's zipped venue and film file, then replaces the stored movies and
	 * inserts the cinemas. It returns true only when every step finished and the marker was saved.
	 */
	private static boolean synchMoviesAndCinemas(Context context, String lastSynchronizedTimestamp){
		
		boolean result = false;
		CinemasHelper db = null;
		SQLiteDatabase writableDB = null;
		try{
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String regionAreaCode = pref.getString("TVGUIDE_REGION", null);
			
			if(regionAreaCode!=null){
				
				String fileName = "http://www.feeds-host.example/datafeeds/apps/movies/"+regionAreaCode+"/"+regionAreaCode+"_venuefilms.xml.zip";
				
				Log.e("MovieFeed", "=============== START DOWNLOADING AND PARSING===============\n"+fileName);
				FileRetriever retriever = new FileRetriever(context,  "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
				
				
				MovieFeed movieFeed = ZipArchiveUtils.extract(retriever.retrieveStream(fileName), new ZipArchiveUtils.ZipEntryHandler<MovieFeed>() {
					
					@Override
					public MovieFeed handle(ZipEntry entry, ZipInputStream zin) throws IOException {
						return new MovieFeedParser().parseMoviesAndCinemas(zin);
					}
				}).get(0);
				
				
				Log.e("MovieFeed", "\n=============== END DOWNLOADING AND PARSING===============\n"+fileName);
				
				// Cinemas are sorted by their natural ordering, then given positions 0, 1, 2 and
				// so on; three cinemas get orders 0, 1 and 2.
				Collections.sort(movieFeed.getCinemas());
				int start_pos =0;
				for(Cinema cinema : movieFeed.getCinemas()){
					
					cinema.setCinemaOrder(start_pos);
					start_pos++;
				}
				
				
				Log.e("MovieFeed", " Number of Cinemas     = "+movieFeed.getCinemas().size());
				Log.e("MovieFeed", " Number of Movies      = "+movieFeed.getMovies().size());
				
				db = new CinemasHelper(context);
				
				writableDB = db.getWritableDatabase();
			
				
				
				Log.e("MovieFeed", "=============== START DELETING ALL MOVIES FROM DATABASE===============");
				// The box-office, coming-soon and new-release syncs also insert into the movies
				// table that is emptied here, so their stamps are reset just after.
				db.deleteAllMovies(writableDB);	
				Log.e("MovieFeed", "=============== END DELETING ALL MOVIES FROM DATABASE===============");
				
					
				 pref.edit().putString("COMING_SOON_LAST_MODIFIED", "invaliddate").commit();
				pref.edit().putString("NEW_RELEASES_MODIFIED", "invaliddate").commit();
				pref.edit().putString("TOP_10_LAST_MODIFIED", "invaliddate").commit();
					
					
					Log.e("MovieFeed", "=============== START INSERTING ("+movieFeed.getCinemas().size()+") CINEMAS ===============");
					
					db.insertCinemas(writableDB, movieFeed.getCinemas());
					
					Log.e("MovieFeed", "=============== END INSERTING ("+movieFeed.getCinemas().size()+") CINEMAS ===============");
					
					Log.e("MovieFeed", "\n=============== START INSERTING ("+movieFeed.getMovies().size()+") MOVIES ===============");
					db.insertMovies(writableDB, movieFeed.getMovies());
					
					Log.e("MovieFeed", "=============== END INSERTING ("+movieFeed.getMovies().size()+") MOVIES ===============");
					
					writableDB.close();
					db.close();
					
				 // The marker is saved only after both inserts, so a failure in any earlier step
				 // leaves the old marker and the import runs again next time.
				 pref.edit().putString("MOVIES_D_LAST_SYNCH"+regionAreaCode, lastSynchronizedTimestamp).commit();
					
					result = true;
					// Returning inside try still runs the finally block below, which closes the
					// already closed handles a second time.
					return result;
			
				
			}else{
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (NoInternetConnectionException e) {
			System.out.println("BUHUHU MAFEESH NET");
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
			
	 		
		}finally{
			try{
				db.close();
			}catch (Exception e) {}
			try{
				writableDB.close();
			}catch (Exception e) {}
		}
			
		return result;
	}
	/**
	 * Replaces the box-office list with the top-ten feed. Each movie gets a box-office detail row
	 * and a movies row, and true is returned only if the fetch, the parse and every insert
	 * finished.
	 */
	public static boolean synchBoxOfficeData(Context context){
		
		boolean result = false;
		
		 SQLiteDatabase writableDB = null;
		 
		 CinemasHelper db=null;
		 
		try {
				String fileName = "http://www.feeds-host.example/datafeeds/apps/movies/topten.xml";
				
				Log.e("MovieFeed", "File Name => " + fileName);
				 
				FileRetriever retriever;
			
					
			retriever = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
			
			InputStream box_office_stream  = retriever.retrieveStream(fileName);
			
			
				
			List<Movie> boxOfficeMovieFeedMovies  = new MovieFeedParser().parseBoxOffice(box_office_stream);
			
		
			 db = new CinemasHelper(context);
			
			writableDB = db.getWritableDatabase();
			
			// Old box-office rows are removed only after the feed has been fetched and parsed, so
			// a network or parse failure keeps the previous list.
			db.deleteBoxofficeData(writableDB);
			
				
			for(Movie movie : boxOfficeMovieFeedMovies){
				
				
				db.insertBoxofficeMovieDetails(writableDB, movie);
				db.insertMovie(writableDB, movie);
				
			}
			
			
			writableDB.close();
			db.close();
			
			
			
			
			result=true;
			
			
		} catch (IOException e) {
			e.printStackTrace();
			
			
		} catch (NoInternetConnectionException e) {
			System.out.println("BUHUHU MAFEESH NET");
			e.printStackTrace();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
	 		
		}finally{
			
			try{
				db.close();
			}catch (Exception e) {}
			try{
				writableDB.close();
			}catch (Exception e) {}
		}
		
		
		return result;
		
	}
	/**
	 * Same flow as synchBoxOfficeData, but for the coming-soon feed and its own detail table. It
	 * uses the parser that it shares with the new-release feed.
	 */
	public static boolean synchComingSoonData(Context context){
		
		boolean result = false;
		
		 SQLiteDatabase writableDB = null;
		 CinemasHelper db = null;
		try {
				String fileName = "http://www.feeds-host.example/datafeeds/apps/movies/Movie-Reviews/comingsoon.xml";
				
				Log.e("MovieFeed", "File Name => " + fileName);
				 
				
				FileRetriever retriever;
			
					
			retriever = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
			
			InputStream coming_soon_stream  = retriever.retrieveStream(fileName);
			
			
				
			List<Movie> comingSoonMovieFeedMovies  = new MovieFeedParser().parseNewReleasesAndComingSoon(coming_soon_stream);
			
		
			 db = new CinemasHelper(context);
			
			writableDB = db.getWritableDatabase();
			
			// Deletion follows the successful parse, so a failed download leaves the old
			// coming-soon rows in place.
			db.deleteComingSoonData(writableDB);
			
				
			for(Movie movie : comingSoonMovieFeedMovies){
				
				
				db.insertComingSoonMovieDetails(writableDB, movie);
				db.insertMovie(writableDB, movie);
				
			}
			
			
			writableDB.close();
			db.close();
			
			
			
			
			result=true;
			
			
		} catch (IOException e) {
			e.printStackTrace();
			
			
		} catch (NoInternetConnectionException e) {
			System.out.println("BUHUHU MAFEESH NET");
			e.printStackTrace();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
	 		
		}finally{

			try{
				db.close();
			}catch (Exception e) {}
			try{
				writableDB.close();
			}catch (Exception e) {}
		}
		
		
		return result;
		
	}
	/**
	 * Same flow again, for the new-release feed. The parsed movies go into the new-release detail
	 * table and the movies table.
	 */
	public static boolean synchNewReleasesData(Context context){
		
		boolean result = false;
		
		 SQLiteDatabase writableDB = null;
		 
		CinemasHelper db = null;
		try {
				String fileName = "http://www.feeds-host.example/datafeeds/apps/movies/Movie-Reviews/newreleases.xml";
				
				Log.e("MovieFeed", "File Name => " + fileName);
				 
				
				FileRetriever retriever;
			
					
			retriever = new FileRetriever(context, "FEED_USER_PLACEHOLDER", "FEED_PASSWORD_PLACEHOLDER");
			
			InputStream newRelease_stream  = retriever.retrieveStream(fileName);
			
			
				
			List<Movie> newReleasesMovieFeedMovies  = new MovieFeedParser().parseNewReleasesAndComingSoon(newRelease_stream);
			
		
			 db = new CinemasHelper(context);
			
			writableDB = db.getWritableDatabase();
			
			// Old new-release rows are cleared only once the feed has parsed.
			db.deleteNewReleasesData(writableDB);
			
				
			for(Movie movie : newReleasesMovieFeedMovies){
				
				
				db.insertNewReleasesMovieDetails(writableDB, movie);
				db.insertMovie(writableDB, movie);
				
			}
			
			
			writableDB.close();
			db.close();
			
			
			
			
			result=true;
			
			
		} catch (IOException e) {
			e.printStackTrace();
			
			
		} catch (NoInternetConnectionException e) {
			System.out.println("BUHUHU MAFEESH NET");
			e.printStackTrace();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
	 		
		}finally{

			try{
				db.close();
			}catch (Exception e) {}
			try{
				writableDB.close();
			}catch (Exception e) {}
		}
		
		
		return result;
		
	}
	/**
	 * Replaces every stored cinema with the given list, so the order saved is whatever each passed
	 * cinema carries. Errors are printed and turn into a false result.
	 */
	public static boolean synchCinemasOrder(Context context, List<Cinema> cinemas)
	{

		boolean result = false;
		try{
			CinemasHelper db = new CinemasHelper(context);
			
			SQLiteDatabase writableDB = db.getWritableDatabase();
			db.deleteAllCinemas(writableDB);
			db.insertCinemas(writableDB, cinemas);
			writableDB.close();
			db.close();
			result=true;
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Returns a poster bitmap for a URL, from the in-memory cache when it is there, else by a GET
	 * request decoded at full size. Any failure returns null, and null results are not cached, so
	 * the next call for that URL tries again.
	 */
	public static Bitmap downloadBitmap(String url) {
		
		
		Bitmap bitmap =null;
		
		
		if(moviesPosters.containsKey(url)){
			
			bitmap = moviesPosters.get(url);
			
		}else
		{
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(url);
            
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            
            // A sample size of 1 decodes the image without any downscaling.
            bmOptions.inSampleSize = 1;
            conn= (HttpURLConnection)aURL.openConnection();
              conn.setRequestMethod("GET");
              conn.connect();

           Bitmap decoded = BitmapFactory.decodeStream(conn.getInputStream(), null, bmOptions);
           conn.getInputStream().close();
           
            // Only a successful decode is cached, so a bad or missing image never fills the map
            // with null.
            if(decoded != null)
            	moviesPosters.put(url, decoded);
            bitmap = decoded;
            

        } catch (Exception e) {
        } finally {
        	if(conn != null)
        		conn.disconnect();
        }
        
		}
        return bitmap;
}
}
