/*
 * Stores and reads cinema listings in a local SQLite database: cinemas, movies, three separate
 * movie lists (box office, coming soon, new releases) and per-day movie sessions at each cinema.
 * Table creation and upgrade statements come from string resources. Inserts build ContentValues
 * from the model objects, and reads run hand-written SELECT statements through typed cursor
 * factories. Each write method opens its own transaction on the SQLiteDatabase the caller passes
 * in. Days are stored as eight-digit yyyyMMdd text by one shared formatter, and every day filter
 * formats its Date the same way, so matching is plain string equality. Cursor-returning queries
 * hand back cursors already moved to the first row, and closing them is left to the caller.
 */
package com.obrolix.brisavia.au.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCinemaSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CinemasHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "brisaViaMoviesDB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * reruns the upgrade statements and then the creation statements.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * The same Context passed to the super constructor, kept so onCreate, onUpgrade and the delete
	 * methods can read their SQL from string resources.
	 */
	private Context mContext;

	/**
	 * Shared by every write, query and cursor that handles a day, so MCS_DATE and MOV_RELEASEDATE
	 * hold eight digits (year, then month, then day) with no separators. A day filter only matches
	 * rows written through this same pattern, and any time of day in a Date is dropped when
	 * formatted.
	 */
	private static DateFormat singleDayFormatter = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * @return the mContext
	 */
	protected Context getContext() {
		return mContext;
	}

	/**
	 * Lets a caller choose the database name, cursor factory and version. mContext must still be
	 * set, because the schema and clean statements are read through it.
	 */
	public CinemasHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	/**
	 * Opens the default database at DATABASE_VERSION with the platform's default cursor factory;
	 * the query methods supply their own typed factories on each call.
	 */
	public CinemasHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Runs the six creation statements from string resources in order, each in its own transaction
	 * via executeQueryIgnorError. That method logs and swallows SQLException itself, so a failing
	 * statement does not stop the ones after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onCreate_Cinemas));
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onCreate_Movies));
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onCreate_BOXOFFICE_MOVIES));
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onCreate_COMING_SOON_MOVIES));
			executeQueryIgnorError(db, mContext
					.getString(R.string.DB_onCreate_NEW_RELEASED_MOVIES));
			executeQueryIgnorError(db, mContext
					.getString(R.string.DB_onCreate_Movie_Cinema_Sessions));
			Log.d("DatabaseHelper", " onCreate Data Created Successfully");
		} catch (SQLException ex) {
			Log.e("DatabaseHelper ", "Error creating tables and debug data \n "
					+ ex.toString());
			throw ex;
		}

		Log.d("DatabaseHelper", "onCreate End");
	}

	/**
	 * Runs the six upgrade statements from resources, then onCreate to run the creation statements
	 * again. oldVersion is not consulted, so the same sequence runs whichever version the database
	 * was at.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			Log.d("DatabaseHelper", "onUpdate Start");
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onUpdate_Cinemas));
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onUpdate_Movies));
			executeQueryIgnorError(db,
					mContext.getString(R.string.DB_onUpdate_BOXOFFICE_MOVIES));
			executeQueryIgnorError(db,
					mContext
							.getString(R.string.DB_onUpdate_COMING_SOON_MOVIES));
			executeQueryIgnorError(db, mContext
					.getString(R.string.DB_onUpdate_NEW_RELEASED_MOVIES));
			executeQueryIgnorError(db, mContext
					.getString(R.string.DB_onUpdate_Movie_Cinema_Sessions));

			// Comes after the upgrade statements so the creation statements run against the state
			// those statements leave behind.
			onCreate(db);

			// Records newVersion in the database inside its own committed transaction.
			db.beginTransaction();
			db.setVersion(newVersion);
			db.setTransactionSuccessful();
			db.endTransaction();

			Log.d("DatabaseHelper", "onUpdate End");
		} catch (SQLException ex) {
			Log.e("DatabaseHelper ", "Error Updating tables and debug data \n "
					+ ex.toString());
			throw ex;
		}
	}

	/**
	 * Executes one statement in its own transaction. On SQLException the error is logged,
	 * setTransactionSuccessful is skipped, and endTransaction in finally rolls the statement back.
	 * The caller gets no exception and no return value, so it cannot tell success from failure.
	 */
	public void executeQueryIgnorError(SQLiteDatabase db, String query) {
		try {
			db.beginTransaction();
			db.execSQL(query);
			db.setTransactionSuccessful();
			// Logged only after execSQL returns, so a statement that appears under this tag ran
			// without error.
			Log.d("DATABASE", query);
		} catch (SQLException ex) {
			Log.e("DatabaseHelper ", "Error executing query \n " + ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs the DB_Clean_Movies statement, the same one deleteAllMovies runs. Here a failure is
	 * rolled back and rethrown, whereas deleteAllMovies only logs it.
	 */
	public void cleanMoviesFeedDatabase(SQLiteDatabase db) {
		Log.e("Cleaning DB", " - Start");
		db.beginTransaction();
		try {
			db.execSQL(getContext().getString(R.string.DB_Clean_Movies));
			db.setTransactionSuccessful();
			Log.e("Cleaning DB", " - Succeed");
		} catch (SQLException ex) {
			Log.e("Cleaning DB", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
			Log.e("Cleaning DB", " - End");
		}

	}

	/**
	 * Runs the box-office clean statement. On failure the error is logged and the method returns
	 * normally; finally still ends the transaction, which rolls back because it was never marked
	 * successful.
	 */
	public void deleteBoxofficeData(SQLiteDatabase db) {
		Log.e("deleteBoxofficeData", " - Start");
		db.beginTransaction();

		try {
			db.execSQL(getContext().getString(
					R.string.DB_Clean_BOXOFFICE_MOVIES));
			db.setTransactionSuccessful();
			Log.e("deleteBoxofficeData", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteBoxofficeData", ex.toString());
			return;
		} finally {
			db.endTransaction();
			Log.e("deleteBoxofficeData", " - End");
		}

	}

	/**
	 * Same pattern as deleteBoxofficeData, applied to the new-releases clean statement: failures
	 * are logged and rolled back and never reach the caller.
	 */
	public void deleteNewReleasesData(SQLiteDatabase db) {
		Log.e("deleteNewReleasesData", " - Start");
		db.beginTransaction();

		try {
			db.execSQL(getContext().getString(
					R.string.DB_Clean_NEW_RELEASED_MOVIES));
			db.setTransactionSuccessful();
			Log.e("deleteNewReleasesData", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteNewReleasesData", ex.toString());
			return;
		} finally {
			db.endTransaction();
			Log.e("deleteNewReleasesData", " - End");
		}

	}

	/**
	 * Same pattern as deleteBoxofficeData, applied to the coming-soon clean statement.
	 */
	public void deleteComingSoonData(SQLiteDatabase db) {

		Log.e("deleteComingSoonData", " - Start");
		db.beginTransaction();

		try {
			db.execSQL(getContext().getString(
					R.string.DB_Clean_COMING_SOON_MOVIES));
			db.setTransactionSuccessful();
			Log.e("deleteComingSoonData", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteComingSoonData", ex.toString());
			return;
		} finally {
			db.endTransaction();
			Log.e("deleteComingSoonData", " - End");
		}

	}

	/**
	 * Unlike the three list deletes above, a failure here is rolled back and then rethrown to the
	 * caller.
	 */
	public void deleteAllCinemas(SQLiteDatabase db) {

		Log.e("deleteAllCinemas", " - Start");
		db.beginTransaction();
		try {
			db.execSQL(getContext().getString(R.string.DB_Clean_Cinemas));
			db.setTransactionSuccessful();
			Log.e("deleteAllCinemas", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteAllCinemas", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
			Log.e("deleteAllCinemas", " - End");
		}
	}

	/**
	 * Runs the same statement as cleanMoviesFeedDatabase, but a failure is only logged, and the
	 * caller carries on with the rows still in place.
	 */
	public void deleteAllMovies(SQLiteDatabase db) {
		Log.e("deleteAllMovies", " - Start");
		db.beginTransaction();
		try {
			db.execSQL(getContext().getString(R.string.DB_Clean_Movies));
			db.setTransactionSuccessful();
			Log.e("deleteAllMovies", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteAllMovies", ex.toString());
		} finally {
			db.endTransaction();
			Log.e("deleteAllMovies", " - End");
		}
	}

	/**
	 * Removes only the sessions whose MCS_DATE text equals day formatted by singleDayFormatter.
	 * Because formatting drops the time of day, any instant within the same calendar day deletes
	 * the same rows. Errors are logged and rolled back without reaching the caller.
	 */
	public void deleteSessionsForDay(SQLiteDatabase db, Date day) {
		Log.e("deleteSessionsForDay", " - Start deleting sessions for"
				+ " day" + day);

		db.beginTransaction();
		try {
			// The eight-digit day goes into the SQL as a quoted text literal, matching the text
			// form that insertMovieSession and insertMovieSessions store.
			String sqlStmt = " DELETE FROM MOVIE_CINEMA_SESSIONS"
					+ "  WHERE MCS_DATE = '"
					+ singleDayFormatter.format(day) + "'";

			db.execSQL(sqlStmt);
			db.setTransactionSuccessful();
			Log.e("deleteAllMovies", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteSessionsForDay", " ERROR deleting sessions for" + " day " + day);
		} finally {
			db.endTransaction();
			Log.e("deleteSessionsForDay", " - End deleting sessions for day" + day);
		}
	}

	/**
	 * Empties MOVIE_CINEMA_SESSIONS for every day and cinema. Errors are logged and rolled back
	 * without reaching the caller.
	 */
	public void deleteAllSessions(SQLiteDatabase db) {
		Log.e("deleteAllSessions", " - Start deleting all sessions ");

		db.beginTransaction();
		try {
			String sqlStmt = " DELETE FROM MOVIE_CINEMA_SESSIONS ";
			db.execSQL(sqlStmt);
			db.setTransactionSuccessful();
			Log.e("deleteAllSessions", " - Succeed");
		} catch (SQLException ex) {
			Log.e("deleteAllSessions", " ERROR deleting all sessions ");
		} finally {
			db.endTransaction();
			Log.e("deleteAllSessions", " - End deleting all sessions");
		}
	}

	/**
	 * Writes one CINEMAS row, taking CIN_ORDER from the cinema as given. CIN_IS_ENABLED is stored
	 * as the text true or false because the enabled-cinema queries filter on the literal 'true'
	 * and CinemasCursor compares against the same text.
	 */
	public void insertCinema(SQLiteDatabase db, Cinema cinema) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("CIN_ID", cinema.getCinemaID());
			values.put("CIN_NAME", cinema.getCinemaName());
			values.put("CIN_OWNER", cinema.getCinemaOwner());
			values.put("CIN_STREET_ADDRESS",
					cinema.getStreetAddress());
			values.put("CIN_SUBURB", cinema.getSuburb());
			values.put("CIN_POST_CODE", cinema.getPostCode());
			values.put("CIN_CURRENT", cinema.isCurrent());
			values.put("CIN_PHONE", cinema.getPhoneNumber());
			values.put("CIN_AREA_CODE", cinema.getAreaCode());
			values.put("CIN_STATE_CODE", cinema.getStateCode());
			values.put("CIN_ORDER", cinema.getCinemaOrder());
			values.put("CIN_IS_ENABLED", cinema.isEnabled() ? "true"
					: "false");
			// insert reports a rejected row by returning -1 instead of throwing, so such a row
			// does not prevent the commit below.
			db.insert("CINEMAS", null, values);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertCinema", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts the whole list in one transaction and overwrites each cinema's order with its list
	 * position, so list order becomes the CIN_ORDER sort used by the cinema queries. For example,
	 * a list of three gets orders 0, 1 and 2. The passed Cinema objects are changed as well. An
	 * empty list commits an empty transaction.
	 */
	public void insertCinemas(SQLiteDatabase db, List<Cinema> cinemas) {
		db.beginTransaction();
		try {
			// Reused across iterations without clearing. This works because all twelve keys are
			// put on every pass, so nothing from the previous cinema carries over.
			ContentValues values = new ContentValues();
			int order = 0;
			for (Cinema cinema : cinemas) {
				// Post-increment: the current cinema takes the current value, so the first gets 0
				// and the next gets 1.
				cinema.setCinemaOrder(order++);
				values.put("CIN_ID", cinema.getCinemaID());
				values.put("CIN_NAME", cinema.getCinemaName());
				values.put("CIN_OWNER", cinema.getCinemaOwner());
				values.put("CIN_STREET_ADDRESS",
						cinema.getStreetAddress());
				values.put("CIN_SUBURB", cinema.getSuburb());
				values.put("CIN_POST_CODE", cinema.getPostCode());
				values.put("CIN_CURRENT", cinema.isCurrent());
				values.put("CIN_PHONE", cinema.getPhoneNumber());
				values.put("CIN_AREA_CODE", cinema.getAreaCode());
				values.put("CIN_STATE_CODE", cinema.getStateCode());
				values.put("CIN_ORDER", cinema.getCinemaOrder());
				values.put("CIN_IS_ENABLED",
						cinema.isEnabled() ? "true" : "false");
				db.insert("CINEMAS", null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertCinema", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns enabled cinemas sorted by CIN_ORDER. The cast holds because rawQueryWithFactory
	 * builds the cursor through CinemasCursor.Factory.
	 */
	public CinemasCursor getAllEnabledCinemas(SQLiteDatabase d) {
		Log.d("getAllEnabledCinemas", "Going to execute query");
		String sql = " SELECT CIN_ID, CIN_NAME, CIN_OWNER, CIN_STREET_ADDRESS, CIN_SUBURB,"
				+ " CIN_POST_CODE, CIN_CURRENT, CIN_PHONE, CIN_AREA_CODE, CIN_STATE_CODE,"
				+ "CIN_ORDER , CIN_IS_ENABLED  FROM CINEMAS  WHERE CIN_IS_ENABLED = 'true' "
				+ " ORDER BY CIN_ORDER";
		CinemasCursor c = (CinemasCursor) d.rawQueryWithFactory(
				new CinemasCursor.Factory(), sql, null, null);
		// Positions on the first row so callers can read columns at once. With no rows,
		// moveToFirst returns false and the cursor has no current row, so getCount should be
		// checked before any getter is used.
		c.moveToFirst();
		Log.d("getAllEnabledCinemas", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Counts enabled cinemas by running the enabled-cinema select and taking the cursor's row
	 * count. The cursor is closed here, so nothing is left for the caller to release.
	 */
	public int getEnabeledCinemasCount(SQLiteDatabase d) {
		Log.d("getEnabeledCinemasCount", "Going to execute query");
		String sql = " SELECT CIN_ID, CIN_NAME, CIN_OWNER, CIN_STREET_ADDRESS, CIN_SUBURB,"
				+ " CIN_POST_CODE, CIN_CURRENT, CIN_PHONE, CIN_AREA_CODE, CIN_STATE_CODE,"
				+ "CIN_ORDER , CIN_IS_ENABLED  FROM CINEMAS  WHERE CIN_IS_ENABLED = 'true' ";
		CinemasCursor c = (CinemasCursor) d.rawQueryWithFactory(
				new CinemasCursor.Factory(), sql, null, null);
		c.moveToFirst();
		int count = c.getCount();
		c.close();

		Log.d("getEnabeledCinemasCount", "Count = " + c.getCount());

		return count;
	}

	/**
	 * Returns enabled cinemas that have at least one session on the given day, in CIN_ORDER. The
	 * EXISTS subquery correlates on MCS_CIN_ID = CIN_ID and compares MCS_DATE with date formatted
	 * as eight digits, so only the calendar day of date matters.
	 */
	public CinemasCursor getAllEnabledAndHaveSessionsCinemas(SQLiteDatabase d, Date date) {
		Log.d("getAllEnabledAndHaveSessionsCinemas", "Going to execute query");
		String sql = " SELECT CIN_ID, CIN_NAME, CIN_OWNER, CIN_STREET_ADDRESS, CIN_SUBURB,"
				+ " CIN_POST_CODE, CIN_CURRENT, CIN_PHONE, CIN_AREA_CODE, CIN_STATE_CODE,"
				+ "CIN_ORDER , CIN_IS_ENABLED  FROM CINEMAS  WHERE CIN_IS_ENABLED = 'true' "
				+ " AND EXISTS (SELECT 1 "
				+ "\t\t\t\tFROM MOVIE_CINEMA_SESSIONS"
				+ " \t\t\t\tWHERE MCS_CIN_ID = CIN_ID"
				+ " \t\t\t\tAND  MCS_DATE = '"
				+ singleDayFormatter.format(date) + "')"
				+ " ORDER BY CIN_ORDER";
		CinemasCursor c = (CinemasCursor) d.rawQueryWithFactory(
				new CinemasCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("getAllEnabledAndHaveSessionsCinemas", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Returns every cinema, enabled or not, in CIN_ORDER. Reading CIN_IS_ENABLED through the
	 * cursor then tells the two kinds apart.
	 */
	public CinemasCursor getAllCinemas(SQLiteDatabase d) {
		Log.d("getAllCinemas", "Going to execute query");
		String sql = " SELECT CIN_ID, CIN_NAME, CIN_OWNER, CIN_STREET_ADDRESS, CIN_SUBURB,"
				+ " CIN_POST_CODE, CIN_CURRENT, CIN_PHONE, CIN_AREA_CODE, CIN_STATE_CODE,"
				+ "CIN_ORDER , CIN_IS_ENABLED  FROM CINEMAS "
				+ " ORDER BY CIN_ORDER";
		CinemasCursor c = (CinemasCursor) d.rawQueryWithFactory(
				new CinemasCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("getAllCinemas", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Writes one BOXOFFICE_MOVIES row with the week number, revenues and rank that
	 * getAllBoxofficeMovies later sorts by BOM_RANK_ORDER. A failure is logged and rolled back
	 * without reaching the caller.
	 */
	public void insertBoxofficeMovieDetails(SQLiteDatabase db, Movie movie) {

		db.beginTransaction();
		try {
			Log.d("insertBoxofficeMovieDetails", "Start inserting .. "
					+ "\nmovie -> " + movie.getMovieName() + " - Rank: "
					+ movie.getBoxofficeRankOrder() + " - Week #: "
					+ movie.getBoxofficeWeekNumber());

			ContentValues values = new ContentValues();
			values.put("BOM_MOV_ID", movie.getMovieID());
			values.put("BOM_MOV_NAME", movie.getMovieName());
			values.put("BOM_WEEK_NUMBER",
					movie.getBoxofficeWeekNumber());
			values.put("BOM_TOTAL_REVENUES",
					movie.getBoxofficeTotalRevenues());
			values.put("BOM_LAST_WEEK_REVENUES",
					movie.getBoxofficeLastWeekRevenues());
			values.put("BOM_RANK_ORDER", movie.getBoxofficeRankOrder());
			db.insert("BOXOFFICE_MOVIES", null, values);

			Log.d("insertBoxofficeMovieDetails", "Inserted successfully .. "
					+ "\nmovie -> " + movie.getMovieName() + " - Rank: "
					+ movie.getBoxofficeRankOrder() + " - Week #: "
					+ movie.getBoxofficeWeekNumber());

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertBoxofficeMovieDetails", ex.toString());
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Category columns are put only when the movie has that category, so a missing category leaves
	 * the column to whatever the table definition gives it, instead of dereferencing null.
	 */
	public void insertComingSoonMovieDetails(SQLiteDatabase db, Movie movie) {
		db.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put("CSM_MOV_ID", movie.getMovieID());
			values.put("CSM_MOV_NAME", movie.getMovieName());
			values.put("CSM_RATING", movie.getRating());
			values.put("CSM_CAST", movie.getCast());
			values.put("CSM_POSTER_URL", movie.getPosterURL());

			if (movie.getCategory1() != null) {
				values.put("CSM_CAT_1_ID", movie.getCategory1()
						.getCategoryID());
			}

			if (movie.getCategory2() != null) {
				values.put("CSM_CAT_2_ID", movie.getCategory2()
						.getCategoryID());
			}

			db.insert("COMING_SOON_MOVIES", null, values);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertComingSoonMovieDetails", ex.toString());
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same layout as insertComingSoonMovieDetails, writing the NRM_ columns of
	 * NEW_RELEASED_MOVIES. Errors are logged and rolled back.
	 */
	public void insertNewReleasesMovieDetails(SQLiteDatabase db, Movie movie) {
		db.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put("NRM_MOV_ID", movie.getMovieID());
			values.put("NRM_MOV_NAME", movie.getMovieName());
			values.put("NRM_RATING", movie.getRating());
			values.put("NRM_CAST", movie.getCast());
			values.put("NRM_POSTER_URL", movie.getPosterURL());

			if (movie.getCategory1() != null) {
				values.put("NRM_CAT_1_ID", movie.getCategory1()
						.getCategoryID());
			}

			if (movie.getCategory2() != null) {
				values.put("NRM_CAT_2_ID", movie.getCategory2()
						.getCategoryID());
			}

			db.insert("NEW_RELEASED_MOVIES", null, values);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertNewReleasesMovieDetails", ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes one MOVIES row. Optional category IDs and the release date are added only when
	 * present. The release date is stored as eight-digit text so
	 * MoviesCursor.getColMovieReleaseDate can parse it back with the same formatter.
	 */
	public void insertMovie(SQLiteDatabase db, Movie movie) {
		db.beginTransaction();
		try {
			Log.i("insertMovie", "" + movie.toString());

			ContentValues values = new ContentValues();
			values.put("MOV_ID", movie.getMovieID());
			values.put("MOV_NAME", movie.getMovieName());
			values.put("MOV_RATING", movie.getRating());
			values.put("MOV_CAST", movie.getCast());
			values.put("MOV_DIRECTOR", movie.getDirector());
			values.put("MOV_CRITIC_1", movie.getCritic1());
			values.put("MOV_CRITIC_2", movie.getCritic2());
			values.put("MOV_CRITIC_3", movie.getCritic3());
			values.put("MOV_DISTRIBUTOR", movie.getDistributor());
			values.put("MOV_DURATION", movie.getDuration());
			values.put("MOV_IMDB_URL", movie.getImdbURL());
			values.put("MOV_MONTH", movie.getMonth());
			values.put("MOV_POSTER_URL", movie.getPosterURL());
			values.put("MOV_WEBSITE_URL", movie.getOfficialWebSiteURL());
			values.put("MOV_QUICKTIME_URL", movie.getQuicktimeTrailerURL());
			values.put("MOV_SYNOPSIS", movie.getSynopsis());
			values.put("MOV_YOUTUBE_URL", movie.getYoutubeURL());
			if (movie.getCategory1() != null) {
				values.put("MOV_CAT_1_ID", movie.getCategory1().getCategoryID());
			}
			if (movie.getCategory2() != null) {
				values.put("MOV_CAT_2_ID", movie.getCategory2().getCategoryID());
			}

			if (movie.getReleaseDate() != null) {
				// A formatting failure is ignored, and the row is still inserted without a release
				// date.
				try {
					String date = singleDayFormatter.format(movie
							.getReleaseDate());
					values.put("MOV_RELEASEDATE", date);
				} catch (Exception ex) {

				}
			}

			db.insert("MOVIES", null, values);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertMovie", ex.toString());
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Batch form of insertMovie. Every movie goes into one transaction that commits once after the
	 * loop. A SQLException raised during the batch rolls back all of it, is logged and is not
	 * rethrown.
	 */
	public void insertMovies(SQLiteDatabase db, List<Movie> movies) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (Movie movie : movies) {
				// drop optional columns left over from the previous movie
				values.clear();

				values.put("MOV_ID", movie.getMovieID());
				values.put("MOV_NAME", movie.getMovieName());
				values.put("MOV_RATING", movie.getRating());
				values.put("MOV_CAST", movie.getCast());
				values.put("MOV_DIRECTOR", movie.getDirector());
				values.put("MOV_CRITIC_1", movie.getCritic1());
				values.put("MOV_CRITIC_2", movie.getCritic2());
				values.put("MOV_CRITIC_3", movie.getCritic3());
				values.put("MOV_DISTRIBUTOR", movie.getDistributor());
				values.put("MOV_DURATION", movie.getDuration());
				values.put("MOV_IMDB_URL", movie.getImdbURL());
				values.put("MOV_MONTH", movie.getMonth());
				values.put("MOV_POSTER_URL", movie.getPosterURL());
				values.put("MOV_WEBSITE_URL",
						movie.getOfficialWebSiteURL());
				values.put("MOV_QUICKTIME_URL",
						movie.getQuicktimeTrailerURL());
				values.put("MOV_SYNOPSIS", movie.getSynopsis());
				values.put("MOV_YOUTUBE_URL", movie.getYoutubeURL());
				if (movie.getCategory1() != null) {
					values.put("MOV_CAT_1_ID", movie.getCategory1().getCategoryID());
				}
				if (movie.getCategory2() != null) {
					values.put("MOV_CAT_2_ID", movie.getCategory2().getCategoryID());
				}

				if (movie.getReleaseDate() != null) {
					try {
						String date = singleDayFormatter.format(movie
								.getReleaseDate());
						values.put("MOV_RELEASEDATE", date);
					} catch (Exception ex) {
					}
				}

				db.insert("MOVIES", null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertMovie", ex.toString());
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns box-office rows in ascending rank order, as a cursor positioned on the first row.
	 */
	public BoxofficeMoviesCursor getAllBoxofficeMovies(SQLiteDatabase d) {
		Log.d("getAllBoxofficeMovies", "Going to execute query");
		String sql = " SELECT BOM_MOV_ID, BOM_MOV_NAME , BOM_WEEK_NUMBER"
				+ " , BOM_TOTAL_REVENUES , BOM_LAST_WEEK_REVENUES , "
				+ "BOM_RANK_ORDER  FROM BOXOFFICE_MOVIES  ORDER BY "
				+ "BOM_RANK_ORDER";
		BoxofficeMoviesCursor c = (BoxofficeMoviesCursor) d
				.rawQueryWithFactory(new BoxofficeMoviesCursor.Factory(), sql,
						null, null);
		c.moveToFirst();

		Log.d("getAllBoxofficeMovies", "Count = " + c.getCount());

		return c;
	}

	/**
	 * No ORDER BY, so rows come back in whatever order SQLite produces them.
	 */
	public ComingSoonMoviesCursor getAllComingSoonMovies(SQLiteDatabase d) {
		Log.d("ComingSoonMoviesCursor", "Going to execute query");
		String sql = " SELECT CSM_MOV_ID, CSM_MOV_NAME , CSM_RATING , "
				+ "CSM_CAST , CSM_POSTER_URL, CSM_CAT_1_ID, CSM_CAT_2_ID  FROM "
				+ "COMING_SOON_MOVIES  ";
		ComingSoonMoviesCursor c = (ComingSoonMoviesCursor) d
				.rawQueryWithFactory(new ComingSoonMoviesCursor.Factory(), sql,
						null, null);
		c.moveToFirst();

		Log.d("ComingSoonMoviesCursor", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Unordered read of NEW_RELEASED_MOVIES. Both category columns are selected so the cursor's
	 * category getters can find them.
	 */
	public NewReleasesMoviesCursor getAllNewReleasedMovies(SQLiteDatabase d) {
		Log.d("getAllNewReleasedMovies", "Going to execute query");
		String sql = " SELECT NRM_MOV_ID, NRM_MOV_NAME , NRM_RATING , "
				+ "NRM_CAST , NRM_POSTER_URL,NRM_CAT_1_ID,NRM_CAT_2_ID  FROM "
				+ "NEW_RELEASED_MOVIES  ";
		NewReleasesMoviesCursor c = (NewReleasesMoviesCursor) d
				.rawQueryWithFactory(new NewReleasesMoviesCursor.Factory(), sql,
						null, null);
		c.moveToFirst();

		Log.d("getAllNewReleasedMovies", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Selects every column MoviesCursor has a getter for except MCS_TIMES and MCS_DATE, sorted by
	 * MOV_ID. On this cursor getColMovieInCinemaTimes and getColMovieInCinemaDay throw
	 * IllegalArgumentException from getColumnIndexOrThrow.
	 */
	public MoviesCursor getAllMovies(SQLiteDatabase d) {
		Log.d("getAllMovies", "Going to execute query");
		String sql = " SELECT MOV_ID, MOV_NAME , MOV_CAST , MOV_DIRECTOR , "
				+ "MOV_SYNOPSIS , MOV_CRITIC_1 , MOV_CRITIC_2 , MOV_CRITIC_3 , "
				+ "MOV_DISTRIBUTOR , MOV_DURATION  , MOV_IMDB_URL , MOV_YOUTUBE_URL , "
				+ "MOV_POSTER_URL , MOV_WEBSITE_URL , MOV_QUICKTIME_URL , "
				+ "MOV_MONTH , MOV_RELEASEDATE , MOV_RATING , MOV_MARATHON , "
				+ "MOV_CAT_1_ID , MOV_CAT_2_ID   FROM MOVIES  ORDER BY MOV_ID";

		MoviesCursor c = (MoviesCursor) d.rawQueryWithFactory(
				new MoviesCursor.Factory(), sql, null, null);
		c.moveToFirst();

		Log.d("getAllMovies", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Joins MOVIES to MOVIE_CINEMA_SESSIONS, giving one row per session of cinemaID on the given
	 * day, sorted by movie name. Only ten columns are selected, so the getters for cast, director,
	 * synopsis, critics, distributor, the IMDb, YouTube, website and QuickTime URLs, month and
	 * release date throw IllegalArgumentException on this cursor.
	 */
	public MoviesCursor getMoviesInCinema(SQLiteDatabase d,
			int cinemaID, Date date) {
		Log.d("getAllMovies", "Going to execute query");
		String sql = " SELECT MOV_ID, MOV_NAME, MOV_RATING, MOV_MARATHON, "
				+ "MOV_CAT_1_ID, MOV_CAT_2_ID, MCS_TIMES, MCS_DATE, "
				+ "MOV_POSTER_URL, MOV_DURATION  FROM MOVIES INNER JOIN "
				+ "MOVIE_CINEMA_SESSIONS ON MCS_MOV_ID = MOV_ID  WHERE "
				+ " MCS_CIN_ID = " + cinemaID
				+ " AND  MCS_DATE = '"
				+ singleDayFormatter.format(date) + "'" + " ORDER BY "
				+ "MOV_NAME";

		MoviesCursor c = (MoviesCursor) d.rawQueryWithFactory(
				new MoviesCursor.Factory(), sql, null, null);
		c.moveToFirst();

		Log.d("getAllMovies", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Selects the same columns as getAllMovies, filtered on MOV_ID. When no movie has that ID, the
	 * cursor is empty and has no current row after moveToFirst.
	 */
	public MoviesCursor getMovieByID(SQLiteDatabase d, int movieID) {
		Log.d("getMovieByID", "Going to execute query");
		String sql = " SELECT MOV_ID, MOV_NAME , MOV_CAST , MOV_DIRECTOR , "
				+ "MOV_SYNOPSIS , MOV_CRITIC_1 , MOV_CRITIC_2 , MOV_CRITIC_3 , "
				+ "MOV_DISTRIBUTOR , MOV_DURATION  , MOV_IMDB_URL , MOV_YOUTUBE_URL , "
				+ "MOV_POSTER_URL , MOV_WEBSITE_URL , MOV_QUICKTIME_URL , "
				+ "MOV_MONTH , MOV_RELEASEDATE , MOV_RATING , MOV_MARATHON , "
				+ "MOV_CAT_1_ID , MOV_CAT_2_ID   FROM MOVIES   WHERE  MOV_ID"
				+ " = " + movieID;

		MoviesCursor c = (MoviesCursor) d.rawQueryWithFactory(
				new MoviesCursor.Factory(), sql, null, null);
		c.moveToFirst();

		Log.d("getMovieByID", "Count = " + c.getCount());

		return c;
	}

	/**
	 * Writes one session row linking a movie and a cinema on a day. MCS_DATE is eight-digit text
	 * so the day filters in deleteSessionsForDay, getAllEnabledAndHaveSessionsCinemas and
	 * getMoviesInCinema match it. getMovie and getCinema must not return null, since both are
	 * dereferenced. A SQLException is rethrown after rollback.
	 */
	public void insertMovieSession(SQLiteDatabase db, MovieCinemaSession session) {

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("MCS_MOV_ID", session.getMovie().getMovieID());
			values.put("MCS_CIN_ID", session.getCinema().getCinemaID());
			values.put("MCS_DATE", singleDayFormatter.format(session.getDate()));
			values.put("MCS_TIMES", session.getTimes());

			db.insert("MOVIE_CINEMA_SESSIONS", null, values);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertMovieSession", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts all sessions in one transaction. The ContentValues can be reused without clearing
	 * because all four keys are set on every pass. A SQLException stops the loop, rolls back every
	 * session in the batch and is rethrown.
	 */
	public void insertMovieSessions(SQLiteDatabase db,
			List<MovieCinemaSession> sessions) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (MovieCinemaSession session : sessions) {

				values.put("MCS_MOV_ID", session.getMovie().getMovieID());
				values.put("MCS_CIN_ID", session.getCinema().getCinemaID());
				values.put("MCS_DATE", singleDayFormatter.format(session.getDate()));
				values.put("MCS_TIMES", session.getTimes());

				db.insert("MOVIE_CINEMA_SESSIONS", null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			Log.e("insertMovieSession", ex.toString());
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every session, grouped first by movie and then by cinema through the ORDER BY.
	 */
	public MoviesCinemasSessionsCursor getAllMoviesSessions(SQLiteDatabase d) {
		Log.d("getAllMovies", "Going to execute query");
		String sql = " SELECT MCS_MOV_ID, MCS_CIN_ID, MCS_DATE, MCS_TIMES  FROM "
				+ "MOVIE_CINEMA_SESSIONS  ORDER BY MCS_MOV_ID, MCS_CIN_ID";

		MoviesCinemasSessionsCursor c = (MoviesCinemasSessionsCursor) d
				.rawQueryWithFactory(
						new MoviesCinemasSessionsCursor.Factory(), sql, null,
						null);
		c.moveToFirst();

		Log.d("getAllMovies", "Count = " + c.getCount());

		return c;
	}

	/*******************************************************************************************
	 * Cursors subClasses Classes
	 *******************************************************************************************/

	public static class CinemasCursor extends SQLiteCursor {

		/**
		 * Handed to rawQueryWithFactory so the cinema queries get a CinemasCursor back and can
		 * cast to it; it calls the private constructor.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new CinemasCursor(d, cd, e, q);
			}
		}

		private CinemasCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
				String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		/**
		 * Each getter looks up its column by name on every call and reads the current row. It
		 * throws IllegalArgumentException when the query behind the cursor did not select that
		 * column.
		 */
		public int getColCinemaID() {
			return getInt(getColumnIndexOrThrow("CIN_ID"));
		}

		public int getColCinemaOrder() {
			return getInt(getColumnIndexOrThrow("CIN_ORDER"));
		}

		public String getColCinemaName() {
			return getString(getColumnIndexOrThrow("CIN_NAME"));
		}

		public String getColCinemaOwner() {
			return getString(getColumnIndexOrThrow("CIN_OWNER"));
		}

		public String getColCinemaStreetAddress() {
			return getString(getColumnIndexOrThrow("CIN_STREET_ADDRESS"));
		}

		public String getColCinemaSuburb() {
			return getString(getColumnIndexOrThrow("CIN_SUBURB"));
		}

		public String getColCinemaPostCode() {
			return getString(getColumnIndexOrThrow("CIN_POST_CODE"));
		}

		public String getColCinemaCurrent() {
			return getString(getColumnIndexOrThrow("CIN_CURRENT"));
		}

		/**
		 * insertCinema stores this column as the text true or false, and any other text reads as
		 * false. The column must not be NULL, since equals is called on the value read.
		 */
		public boolean getColCinemaIsEnabeled() {
			return getString(getColumnIndexOrThrow("CIN_IS_ENABLED")).equals(
					"true");
		}

		public String getColCinemaPhone() {
			return getString(getColumnIndexOrThrow("CIN_PHONE"));
		}

		public String getColCinemaAreaCode() {
			return getString(getColumnIndexOrThrow("CIN_AREA_CODE"));
		}

		public String getColCinemaStateCode() {
			return getString(getColumnIndexOrThrow("CIN_STATE_CODE"));
		}
	}

	public static class ComingSoonMoviesCursor extends SQLiteCursor {

		/**
		 * Lets getAllComingSoonMovies obtain this cursor type from rawQueryWithFactory, which
		 * calls the private constructor.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new ComingSoonMoviesCursor(d, cd, e, q);
			}
		}

		private ComingSoonMoviesCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getColComingSoonMovieID() {
			return getInt(getColumnIndexOrThrow("CSM_MOV_ID"));
		}

		public int getColComingSoonCategory1ID() {
			return getInt(getColumnIndexOrThrow("CSM_CAT_1_ID"));
		}

		public int getColComingSoonCategory2ID() {
			return getInt(getColumnIndexOrThrow("CSM_CAT_2_ID"));
		}

		public String getColComingSoonMovieName() {
			return getString(getColumnIndexOrThrow("CSM_MOV_NAME"));
		}

		public String getColComingSoonMovieRating() {
			return getString(getColumnIndexOrThrow("CSM_RATING"));
		}

		public String getColComingSoonMovieCast() {
			return getString(getColumnIndexOrThrow("CSM_CAST"));
		}

		public String getColComingSoonMoviePosterURL() {
			return getString(getColumnIndexOrThrow("CSM_POSTER_URL"));
		}
	}

	public static class NewReleasesMoviesCursor extends SQLiteCursor {

		/**
		 * Lets getAllNewReleasedMovies obtain this cursor type from rawQueryWithFactory.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new NewReleasesMoviesCursor(d, cd, e, q);
			}
		}

		private NewReleasesMoviesCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getColNewReleasesMovieID() {
			return getInt(getColumnIndexOrThrow("NRM_MOV_ID"));
		}

		public int getColNewReleasesCategory1ID() {
			return getInt(getColumnIndexOrThrow("NRM_CAT_1_ID"));
		}

		public int getColNewReleasesCategory2ID() {
			return getInt(getColumnIndexOrThrow("NRM_CAT_2_ID"));
		}

		public String getColNewReleasesMovieName() {
			return getString(getColumnIndexOrThrow("NRM_MOV_NAME"));
		}

		public String getColNewReleasesMovieRating() {
			return getString(getColumnIndexOrThrow("NRM_RATING"));
		}

		public String getColNewReleasesMovieCast() {
			return getString(getColumnIndexOrThrow("NRM_CAST"));
		}

		public String getColNewReleasesMoviePosterURL() {
			return getString(getColumnIndexOrThrow("NRM_POSTER_URL"));
		}
	}

	public static class BoxofficeMoviesCursor extends SQLiteCursor {

		/**
		 * Lets getAllBoxofficeMovies obtain this cursor type from rawQueryWithFactory.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new BoxofficeMoviesCursor(d, cd, e, q);
			}
		}

		private BoxofficeMoviesCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getColBoxofficeMovieID() {
			return getInt(getColumnIndexOrThrow("BOM_MOV_ID"));
		}

		public String getColBoxofficeMovieName() {
			return getString(getColumnIndexOrThrow("BOM_MOV_NAME"));
		}

		public int getColBoxofficeMovieWeekNumber() {
			return getInt(getColumnIndexOrThrow("BOM_WEEK_NUMBER"));
		}

		public int getColBoxofficeMovieLastWeekRevenues() {
			return getInt(getColumnIndexOrThrow("BOM_LAST_WEEK_REVENUES"));
		}

		public int getColBoxofficeMovieTotalRevenues() {
			return getInt(getColumnIndexOrThrow("BOM_TOTAL_REVENUES"));
		}

		public int getColBoxofficeMovieRankOrder() {
			return getInt(getColumnIndexOrThrow("BOM_RANK_ORDER"));
		}
	}

	public static class MoviesCursor extends SQLiteCursor {

		/**
		 * Used by getAllMovies, getMovieByID and getMoviesInCinema. Which getters work depends on
		 * the columns each of those queries selects.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new MoviesCursor(d, cd, e, q);
			}
		}

		private MoviesCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
				String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getColMovieID() {
			return getInt(getColumnIndexOrThrow("MOV_ID"));
		}

		public String getColMovieName() {
			return getString(getColumnIndexOrThrow("MOV_NAME"));
		}

		public String getColMovieRating() {
			return getString(getColumnIndexOrThrow("MOV_RATING"));
		}

		public String getColMovieMarathon() {
			return getString(getColumnIndexOrThrow("MOV_MARATHON"));
		}

		public int getColMovieCategory1ID() {
			return getInt(getColumnIndexOrThrow("MOV_CAT_1_ID"));
		}

		public int getColMovieCategory2ID() {
			return getInt(getColumnIndexOrThrow("MOV_CAT_2_ID"));
		}

		public String getColMovieCast() {
			return getString(getColumnIndexOrThrow("MOV_CAST"));
		}

		public String getColMovieDirector() {
			return getString(getColumnIndexOrThrow("MOV_DIRECTOR"));
		}

		public String getColMovieSynopsis() {
			return getString(getColumnIndexOrThrow("MOV_SYNOPSIS"));
		}

		public String getColMovieCritic1() {
			return getString(getColumnIndexOrThrow("MOV_CRITIC_1"));
		}

		public String getColMovieCritic2() {
			return getString(getColumnIndexOrThrow("MOV_CRITIC_2"));
		}

		public String getColMovieCritic3() {
			return getString(getColumnIndexOrThrow("MOV_CRITIC_3"));
		}

		public String getColMovieDistributor() {
			return getString(getColumnIndexOrThrow("MOV_DISTRIBUTOR"));
		}

		public int getColMovieDuration() {
			return getInt(getColumnIndexOrThrow("MOV_DURATION"));
		}

		public String getColMovieImdbURL() {
			return getString(getColumnIndexOrThrow("MOV_IMDB_URL"));
		}

		public String getColMovieYoutubeURL() {
			return getString(getColumnIndexOrThrow("MOV_YOUTUBE_URL"));
		}

		public String getColMoviePosterURL() {
			return getString(getColumnIndexOrThrow("MOV_POSTER_URL"));
		}

		public String getColMovieWebsiteURL() {
			return getString(getColumnIndexOrThrow("MOV_WEBSITE_URL"));
		}

		public String getColMovieQuicktimeURL() {
			return getString(getColumnIndexOrThrow("MOV_QUICKTIME_URL"));
		}

		public String getColMovieMonth() {
			return getString(getColumnIndexOrThrow("MOV_MONTH"));
		}

		/**
		 * Parses the eight-digit text written by insertMovie back into a Date at the start of that
		 * day in the default time zone. Returns null when the value is absent or cannot be parsed.
		 */
		public Date getColMovieReleaseDate() {
			return stringToDate(getString(getColumnIndexOrThrow("MOV_RELEASEDATE")));
		}

		/**
		 * Only available on cursors from getMoviesInCinema, the one query that joins in the
		 * session columns.
		 */
		public String getColMovieInCinemaTimes() {
			return getString(getColumnIndexOrThrow("MCS_TIMES"));
		}

		public String getColMovieInCinemaDay() {
			return getString(getColumnIndexOrThrow("MCS_DATE"));
		}

		/**
		 * Returns null both for a NULL column and for text the formatter cannot parse. A parse
		 * failure is printed to the stack trace, not thrown.
		 */
		private Date stringToDate(String strDate) {
			Date date = null;
			// release date is optional and may be stored as NULL
			if (strDate == null) {
				return date;
			}
			try {
				date = singleDayFormatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
	}

	public static class MoviesCinemasSessionsCursor extends SQLiteCursor {

		/**
		 * Lets getAllMoviesSessions obtain this cursor type from rawQueryWithFactory.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase d,
					SQLiteCursorDriver cd, String e, SQLiteQuery q) {
				return new MoviesCinemasSessionsCursor(d, cd, e, q);
			}
		}

		private MoviesCinemasSessionsCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getColSessionMovieID() {
			return getInt(getColumnIndexOrThrow("MCS_MOV_ID"));
		}

		public int getColSessionCinemaID() {
			return getInt(getColumnIndexOrThrow("MCS_CIN_ID"));
		}

		/**
		 * Parses the stored eight-digit day back into a Date. Unlike getColMovieReleaseDate, it
		 * does not yield null for unparsable text; see stringToDate below.
		 */
		public Date getColSessionDate() {
			return stringToDate(getString(getColumnIndexOrThrow("MCS_DATE")));
		}

		public String getColSessionTimes() {
			return getString(getColumnIndexOrThrow("MCS_TIMES"));
		}

		/**
		 * Starts from the current time, so when parsing fails the session date reads as the moment
		 * of the call rather than null. This differs from MoviesCursor.stringToDate.
		 */
		private Date stringToDate(String strDate) {
			Date date = new Date();
			try {
				date = singleDayFormatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
	}
}
