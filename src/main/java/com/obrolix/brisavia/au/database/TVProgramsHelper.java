/*
 * Keeps the TV guide's local SQLite store, which has three tables: scheduled programs, channels
 * and followed program titles. The SQL that creates and upgrades those tables is read from string
 * resources through the stored Context. Writers take a caller-supplied SQLiteDatabase and mostly
 * wrap their work in a transaction. Readers build SQL by string concatenation and run it through
 * rawQueryWithFactory with one of three nested cursor subclasses, whose getters map column names
 * to typed values. Days are stored as yyyyMMdd text and times as yyyy-MM-dd HH:mm:ss text, so the
 * same patterns must be used when writing rows and when filtering them.
 */
package com.obrolix.brisavia.au.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate when the database file is new and
 * onUpgrade when the stored version is below the version passed to the constructor.
 */
public class TVProgramsHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the next open run onUpgrade, which replays the resource update and
	 * create statements.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "brisaViaTVGuideDB";
    /**
     * Shared by the code that writes TVP_DATA_DAY_DATE and the code that filters on it. The text
     * is fixed-width with the most significant digits first, so SQL string comparison on it (= and
     * <=) agrees with calendar order.
     */
    private static final DateFormat simpleDayFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Used only to look up the SQL strings in resources during onCreate and onUpgrade.
	 */
	private Context mContext;


	// /////////////////////////////////////////////////////////////
	// Query Cursors
	// /////////////////////////////////////////////////////////////
	public static class FollowedTVProgramsCursor extends SQLiteCursor {
		/**
		 * Private, so instances come only from the nested Factory passed to rawQueryWithFactory.
		 */
		private FollowedTVProgramsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		protected static final String QUERY =" SELECT FOL_TVP_DESCRIPTION " +
											 " FROM FOLLOWED_TVPROGRAMS ";
		
		
		/**
		 * Resolves the column by name on each call and throws IllegalArgumentException if the
		 * query did not select FOL_TVP_DESCRIPTION; the SELECT * in checkIsFollowed includes it.
		 */
		public String getColFollowedTVProgramName() {
            return getString(this.getColumnIndexOrThrow("FOL_TVP_DESCRIPTION"));
        }
		
		/**
		 * Passed to rawQueryWithFactory so that the returned Cursor really is this subclass and
		 * the caller's cast succeeds.
		 */
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new FollowedTVProgramsCursor(db, driver, editTable, query);
			}
		}
	}
	
	/**
	 * Cursor over CHANNELS rows; every channel query below selects these same five columns.
	 */
	public static class ChannelsCursor extends SQLiteCursor {
		private ChannelsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		protected static final String QUERY = " SELECT  CH_ID " +
				   					          ",CH_NAME " +
				   					          ",CH_LOGO " +
						                      ",CH_ORDER " +
		   					                  ", CH_IS_ENABLED " +
		   					                  " FROM CHANNELS " +
		   					                  " ORDER BY CH_ORDER";
		
		public String getColChannelID() {
            return getString(this.getColumnIndexOrThrow("CH_ID"));
        }
		
		
		
		public String getColChannelName() {
            return getString(this.getColumnIndexOrThrow("CH_NAME"));
        }
		
		public String getColChannelLogo() {
            return getString(this.getColumnIndexOrThrow("CH_LOGO"));
        }
		
		public int getColChannelOrder() {
            return getInt(this.getColumnIndexOrThrow("CH_ORDER"));
        }
		
		/**
		 * Enabled is stored as the text "true" or "false" by insertChannel; any other value,
		 * including NULL, reads as false.
		 */
		public boolean getColChannelIsEnabeled() {
            return "true".equals(getString(this.getColumnIndexOrThrow("CH_IS_ENABLED")));
        }
		
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new ChannelsCursor(db, driver, editTable, query);
			}
		}
	}
	
	/**
	 * Cursor over TVPrograms rows, shared by every program query even though those queries select
	 * different column sets.
	 */
	public static class TVProgramsCursor extends SQLiteCursor {
		/**
		 * The constant names double as SQL column names. For example, toString gives
		 * "tvp_start_time", which is appended after ORDER BY, and SQLite matches column names
		 * case-insensitively, so the rows sort on TVP_START_TIME.
		 */
		public enum SortBy {
			tvp_channel, tvp_start_time
		}

		private TVProgramsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		/**
		 * Ends with ORDER BY and no column, so it is valid only after getTVPrograms(SortBy)
		 * appends one. It selects neither CH_NAME nor CH_LOGO.
		 */
		protected static final String QUERY = " SELECT  TVP_ID " +
				", TVP_DURATION " +
				", TVP_CHANNEL " +
				", TVP_DESCRIPTION " +
				", TVP_LONG_DESCRIPTION " +
				", TVP_RATING " +
				", TVP_CATEGORY " +
				", TVP_PERIOD " +
				", TVP_START_TIME" +
				", TVP_DATA_DAY_DATE" +
				", TVP_END_TIME" +
				", TVP_END_PERIOD" +
				", TVP_START_PERIOD" +
				"   FROM TVPrograms " +
				" ORDER BY ";

		public int getColTVProgramId() {
            return getInt(this.getColumnIndexOrThrow("TVP_ID"));
        }
		
		public String getColTVProgramChannelID() {
            return getString(this.getColumnIndexOrThrow("TVP_CHANNEL"));
        }
		
		/**
		 * Works only on cursors from queries that join CHANNELS. On results from
		 * getTVPrograms(SortBy) or getTVProgramsForChannel, getColumnIndexOrThrow throws
		 * IllegalArgumentException because CH_NAME is not selected; the logo getter below behaves
		 * the same way.
		 */
		public String getColTVProgramChannelName() {
            return getString(this.getColumnIndexOrThrow("CH_NAME"));
        }
		
		public String getColTVProgramChannelLogo() {
            return getString(this.getColumnIndexOrThrow("CH_LOGO"));
        }
		
		public String getColTVProgramDescription() {
            return getString(this.getColumnIndexOrThrow("TVP_DESCRIPTION"));
        }
		
		public String getColTVProgramLongDescription() {
            return getString(this.getColumnIndexOrThrow("TVP_LONG_DESCRIPTION"));
        }
		
		public String getColTVProgramRating() {
            return getString(this.getColumnIndexOrThrow("TVP_RATING"));
        }
		
		public String getColTVProgramCategory() {
            return getString(this.getColumnIndexOrThrow("TVP_CATEGORY"));
        }
		
		public String getColTVProgramPeriod() {
            return getString(this.getColumnIndexOrThrow("TVP_PERIOD"));
        }
		
		public int getColTVProgramDuration() {
            return getInt(this.getColumnIndexOrThrow("TVP_DURATION"));
        }
		
		public int getColTVProgramEndPeriod() {
            return getInt(this.getColumnIndexOrThrow("TVP_END_PERIOD"));
        }
		
		public int getColTVProgramStartPeriod() {
            return getInt(this.getColumnIndexOrThrow("TVP_START_PERIOD"));
        }
		
		
		/**
		 * Parses the yyyy-MM-dd HH:mm:ss text written by insertTVPrograms, through stringToDate.
		 */
		public Date getColTVProgramStartTime() {
            return stringToDate(getString(this.getColumnIndexOrThrow("TVP_START_TIME")));
        }
		
		/**
		 * Unparseable text is swallowed and null is returned, unlike the start and end time
		 * getters, which fall back to the current time.
		 */
		public Date getColTVProgramDataDayDate() {
			Date date = null;
			try {
				date = simpleDayFormat.parse(getString(this.getColumnIndexOrThrow("TVP_DATA_DAY_DATE")));
			} catch (ParseException e) {}
			return date;
		}
		
		
		public Date getColTVProgramEndTime() {
            return stringToDate(getString(this.getColumnIndexOrThrow("TVP_END_TIME")));
        }
		
		
		/**
		 * Builds a fresh formatter on each call. If parsing fails, the stack trace is printed and
		 * the Date created at the start is returned, so the caller gets the current time rather
		 * than null.
		 */
		private Date stringToDate(String strDate){
			Date date = new Date();
			try {
				DateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date  = formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
		
		protected static class Factory implements SQLiteDatabase.CursorFactory {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				return new TVProgramsCursor(db, driver, editTable, query);
			}
		}


	}
	
	// /////////////////////////////////////////////////////////////
	// Helper Methods/Constructor
	// /////////////////////////////////////////////////////////////

	protected Context getContext() {
		// Returns the Context given to whichever constructor built this helper.
		return mContext;
	}

    /**
     * Opens the default database name at DATABASE_VERSION with the platform's default cursor
     * factory; this helper's own cursor types are supplied per query instead.
     */
    public TVProgramsHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * Lets a caller choose the name, factory and version; onUpgrade still replays the same
	 * resource statements whatever version is passed.
	 */
	public TVProgramsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	// /////////////////////////////////////////////////////////////
	// On Create/Update
	// /////////////////////////////////////////////////////////////
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in order: programs, then channels, then followed titles. Each goes
		// through executeQueryIgnorError, which logs and swallows SQLException, so one failing
		// statement does not stop the next.
		try {
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_TVPrograms));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_CHANNELS));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_FOLLOWED_TVPROGRAMS));
			Log.d("DatabaseHelper", " onCreate Data Created Successfully");		
		} catch (SQLException e) {
			Log.e("DatabaseHelper ", "Error creating tables and debug data \n " + e.toString());
			throw e;
		}
		Log.d("DatabaseHelper", "onCreate End");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			Log.d("DatabaseHelper", "onUpdate Start");
			
			// Update statements run first, then the create statements, both in the same table
			// order as onCreate. oldVersion and newVersion are not used to pick statements, so
			// every upgrade step replays the same set.
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onUpdate_TVPrograms));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onUpdate_CHANNELS));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onUpdate_FOLLOWED_TVPROGRAMS));
			
			
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_TVPrograms));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_CHANNELS));
			executeQueryIgnorError(db, mContext.getString(R.string.DB_onCreate_FOLLOWED_TVPROGRAMS));
			
			// Records newVersion in its own transaction after the tables have been rebuilt.
			db.beginTransaction();
			
			//Change version
			db.setVersion(newVersion);
			
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.d("DatabaseHelper", "onUpdate End");
		}catch (SQLException e) {
			Log.e("DatabaseHelper ", "Error Updating tables and debug data \n " + e.toString());
			throw e;
		}
	}
	
	/**
	 * Wraps one statement in its own transaction. If execSQL throws, setTransactionSuccessful is
	 * skipped, so endTransaction in finally rolls that statement back; the error is only logged
	 * and the caller carries on.
	 */
	public void executeQueryIgnorError(SQLiteDatabase db, String query){
		
		try {
			db.beginTransaction();
			
			db.execSQL(query);
			db.setTransactionSuccessful();
			Log.d("DATABASE", query);
			
		}catch(SQLException e){
			Log.e("DatabaseHelper ", "Error executing query \n " + e.toString());
		}finally{
			db.endTransaction();
		}
		
	}


	/**
	 * Deletes every program whose data day is on or before the given day, using <= on yyyyMMdd
	 * text; passing yesterday keeps today and later. A SQLException is logged, the transaction
	 * rolls back in finally, and the exception is rethrown.
	 */
	public void cleanOldTVProgramsData(SQLiteDatabase db, Date day){
		Log.d("Cleaning DB", " DELETING OLD TV PROGRAMS=> "+ day.toGMTString());
		db.beginTransaction();
		try{
			
			String sqlStr =   " DELETE FROM TVPROGRAMS"  +
			   				  "  WHERE TVP_DATA_DAY_DATE <= '" + simpleDayFormat.format(day)+ "'";
			db.execSQL(sqlStr);
			db.setTransactionSuccessful();
			Log.e("Cleaning DB", " END DELETING OLD TV PROGRAMS=> " +"\n"+ sqlStr);
			
		}catch (SQLException e) {
			Log.e("Cleaning DB", e.toString());
			throw e;
		}finally{
			db.endTransaction();
			Log.d("Cleaning DB", " - End");
		}
	}
	
	/**
	 * Removes all program rows; channels and followed titles are left untouched.
	 */
	public void cleanAllTVProgramsData(SQLiteDatabase db){
		db.beginTransaction();
		try{
			
			String sqlStr =   " DELETE FROM TVPROGRAMS ";
			db.execSQL(sqlStr);
			db.setTransactionSuccessful();
			Log.e("cleanAllTVProgramsData", " END DELETING OLD TV PROGRAMS=> " +"\n"+ sqlStr);
			
		}catch (SQLException e) {
			Log.e("cleanAllTVProgramsData", e.toString());
			throw e;
		}finally{
			db.endTransaction();
			Log.d("cleanAllTVProgramsData", " - End");
		}
	}
	
	
	/**
	 * Uses the same transaction and rethrow pattern as cleanOldTVProgramsData, but matches exactly
	 * one formatted data day instead of a range.
	 */
	public void cleanTVProgramsDayData(SQLiteDatabase db, Date day){
		Log.d("Cleaning DB", " DELETING TV PROGRAMS FOR DAY = " + day.toGMTString());
		db.beginTransaction();
		try{
				String sqlStr =     " DELETE FROM TVPROGRAMS "  +
									" WHERE TVP_DATA_DAY_DATE = '" + simpleDayFormat.format(day)+ "'";
				
				db.execSQL(sqlStr);
				db.setTransactionSuccessful();
				Log.e("Cleaning DB", " TV PROGRAMS DELETED SUCCEFFULLY" +"\n"+ sqlStr);
		}catch (SQLException e) {
			Log.e("Cleaning DB", e.toString());
			throw e;
		}finally{
			db.endTransaction();
			Log.d("Cleaning DB", " - End");
		}
	}
	
	/**
	 * One ContentValues is reused for all programs, and each iteration puts the same twelve keys,
	 * so every value from the previous program is overwritten. TVP_ID is never put, so its value
	 * comes from the table definition. No transaction is opened here, so each insert stands alone
	 * unless the caller wraps the call in one.
	 */
	public void insertTVPrograms(SQLiteDatabase db, List<TVProgram> tvPrograms){
		try{
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ContentValues values = new ContentValues();	
			for (TVProgram tvProgram  :tvPrograms) {
				
				values.put("TVP_CHANNEL", tvProgram.getChannel().getChannelID());
				values.put("TVP_DESCRIPTION", tvProgram.getDescription());
				values.put("TVP_DURATION", tvProgram.getDuration());
				values.put("TVP_LONG_DESCRIPTION", tvProgram.getLongdescription());
				values.put("TVP_RATING",tvProgram.getRating() );
				values.put("TVP_CATEGORY",tvProgram.getCategory() );
				values.put("TVP_PERIOD",tvProgram.getPeriod() );
				// Start and end times use the pattern that stringToDate parses, so rows written
				// here read back as the same Date to the second.
				values.put("TVP_START_TIME", formatter.format(tvProgram.getStartTime()));
				values.put("TVP_DATA_DAY_DATE", simpleDayFormat.format(tvProgram.getDataDayDate()));
				values.put("TVP_END_TIME", formatter.format(tvProgram.getEndTime()));

				values.put("TVP_START_PERIOD", tvProgram.getStartPeriod());
				values.put("TVP_END_PERIOD",tvProgram.getEndPeriod());
				// SQLiteDatabase.insert reports failure by returning -1 instead of throwing. That
				// value is discarded, so a failed row does not stop the loop.
				db.insert("TVPROGRAMS", null, values);
				
			}
		}catch (SQLException e) {
			Log.e("DatabaseHelper", e.toString());
			throw e;
		}
	}
	
	/**
	 * Reads every program row in the database, sorted by the chosen column. There is no channel
	 * join, so the channel name and logo getters cannot be used on the result.
	 */
	public TVProgramsCursor getTVPrograms(TVProgramsCursor.SortBy sortBy){
		
		
		String sql =	TVProgramsCursor.QUERY + sortBy.toString();

		SQLiteDatabase readableDB = this.getReadableDatabase();
		TVProgramsCursor c = (TVProgramsCursor)readableDB.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);

		// Positions on the first row so callers can read it without moving. On an empty result
		// moveToFirst returns false, and calling a getter before checking the count throws.
		c.moveToFirst();
		Log.d("getTVPrograms", "Count = " + c.getCount());

		return c;	    
	}
	
	/**
	 * Selects the program with the given ID joined to its channel. The int is concatenated
	 * directly, so no quoting is needed. The inner join leaves out a program whose TVP_CHANNEL has
	 * no CHANNELS row.
	 */
	public TVProgramsCursor getTVProgramByID(int id){


		String sql =	" SELECT  TVP_ID " +
						", TVP_DURATION " +
						", TVP_CHANNEL " +
						", CH_NAME" +
						", CH_LOGO " +
						", TVP_DESCRIPTION " +
						",  TVP_LONG_DESCRIPTION "+
						", TVP_RATING " +
						", TVP_CATEGORY " +
						", TVP_PERIOD " +
						", TVP_START_TIME" +
						", TVP_DATA_DAY_DATE" +
						", TVP_END_TIME"+
						", TVP_END_PERIOD" +
						", TVP_START_PERIOD" +
						"  FROM TVPrograms " +
						"INNER JOIN CHANNELS ON CH_ID = TVP_CHANNEL " +
						" WHERE TVP_ID = "+id;

		SQLiteDatabase readableDB = this.getReadableDatabase();
		TVProgramsCursor c = (TVProgramsCursor)readableDB.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);

		c.moveToFirst();
		Log.d("getTVPrograms", "Count = " + c.getCount());
		readableDB.close();
		return c;
	}

	
	/**
	 * Builds the listing for one day. The inner join drops programs whose channel is missing, and
	 * CH_IS_ENABLED keeps only enabled channels. ORDER BY CH_ORDER, CH_ID, TVP_START_TIME keeps
	 * each channel's programs together in start order, with CH_ID separating channels that share
	 * an order value. It queries the caller's database rather than opening one.
	 */
	public TVProgramsCursor getTVPrograms(SQLiteDatabase d,Date dayToLoad){
		
		String sql =   " SELECT  TVP_ID " +
				", TVP_DURATION " +
		        ", TVP_CHANNEL" +
		        ", CH_NAME" +
		        ", CH_LOGO " +
		        ", TVP_DESCRIPTION " +
		        ", TVP_END_PERIOD" +
		        ", TVP_START_PERIOD" +
		        ",  TVP_LONG_DESCRIPTION "+
		        ", TVP_RATING " +
		        ", TVP_CATEGORY " +
		        ", TVP_PERIOD " +
		        ", TVP_START_TIME" +
		        ", TVP_DATA_DAY_DATE " +
		        ",TVP_END_TIME "+
				" FROM TVPrograms " +
				"INNER JOIN CHANNELS ON CH_ID = TVP_CHANNEL " +
				" WHERE "+
				" CH_IS_ENABLED = 'true' "+
		        " AND\tTVP_DATA_DAY_DATE = '" + simpleDayFormat.format(dayToLoad)+ "'" +
		        " ORDER BY CH_ORDER,CH_ID,TVP_START_TIME";
		
		TVProgramsCursor c = (TVProgramsCursor)d.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);
		
		c.moveToFirst();
		Log.d("getTVPrograms", "Count = " + c.getCount());
		Log.d("", " Start day = "+ simpleDayFormat.format(dayToLoad));
		return c;	    
	}
	
	/**
	 * Lists followed programs on enabled channels that have not yet ended. TVP_END_TIME >
	 * startTime compares fixed-width yyyy-MM-dd HH:mm:ss strings, which agrees with time order, so
	 * a program that started before startTime but ends after it is still listed. Matching is on
	 * exact description text, so a description stored twice in FOLLOWED_TVPROGRAMS yields each of
	 * its programs twice through the join.
	 */
	public TVProgramsCursor getFollowedTVPrograms(SQLiteDatabase d,Date startTime){
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String sql =   " SELECT  TVP_ID " +
				", TVP_DURATION " +
		        ", TVP_CHANNEL" +
		        ", CH_NAME" +
		        ", CH_LOGO " +
		        ", TVP_DESCRIPTION " +
		        ", TVP_END_PERIOD" +
		        ", TVP_START_PERIOD " +
		        ", TVP_LONG_DESCRIPTION "+
		        ", TVP_RATING " +
		        ", TVP_CATEGORY " +
		        ", TVP_PERIOD " +
		        ", TVP_START_TIME" +
		        ", TVP_DATA_DAY_DATE " +
		        ",TVP_END_TIME "+
		        		" FROM TVPrograms " +
		        				"INNER JOIN CHANNELS ON CH_ID = TVP_CHANNEL " +
		        				" INNER JOIN FOLLOWED_TVPROGRAMS ON FOL_TVP_DESCRIPTION = TVP_DESCRIPTION "+
					        	" WHERE "+
					        	" CH_IS_ENABLED = 'true' "+
					        	" AND "+
					        	" TVP_END_TIME > '" + formatter.format(startTime)+"'" +
					        	" ORDER BY TVP_START_TIME";
		TVProgramsCursor c = (TVProgramsCursor)d.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);
		
		c.moveToFirst();
		Log.d("getFollowedTVPrograms", "Count = " + c.getCount());
		
		return c;
	}
	
/**
 * Substring search on program descriptions for enabled channels, with the same not-yet-ended
 * filter as getFollowedTVPrograms. Single quotes are doubled so the text stays inside the SQL
 * literal; for example, Bob's becomes '%Bob''s%'. % and _ in the text are not escaped, so they act
 * as LIKE wildcards, and SQLite's LIKE ignores case for ASCII letters. A null searchText becomes
 * the text "null" through String.valueOf.
 */
public TVProgramsCursor searchForTVPrograms(SQLiteDatabase d,Date startTime,String searchText){
		
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String sql =   " SELECT  TVP_ID " +
				", TVP_DURATION " +
        ", TVP_CHANNEL " +
        ", CH_NAME" +
        ", CH_LOGO" +
        ", TVP_DESCRIPTION " +
        ", TVP_END_PERIOD" +
        ", TVP_START_PERIOD " +
        ", TVP_LONG_DESCRIPTION "+
        ", TVP_RATING " +
        ", TVP_CATEGORY " +
        ", TVP_PERIOD " +
        ", TVP_START_TIME " +
        ",TVP_DATA_DAY_DATE " +
        ",TVP_END_TIME "+
        		" FROM TVPrograms " +
        				"INNER JOIN CHANNELS ON CH_ID = TVP_CHANNEL " +
        				" WHERE "+
			        	" CH_IS_ENABLED = 'true' "+
			        	" AND "+
			        	" TVP_DESCRIPTION LIKE "+" '%"+String.valueOf(searchText).replaceAll("'", "''")+"%'"+
			        	" AND "+
			        	" TVP_END_TIME > '" + formatter.format(startTime)+"'" +
			        	" ORDER BY TVP_START_TIME";
		TVProgramsCursor c = (TVProgramsCursor)d.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);
		
		c.moveToFirst();
		Log.d("getFollowedTVPrograms", "Count = " + c.getCount());
		
		return c;
	}
	
	/**
	 * Returns all programs of one channel for one day, in start order. There is no CHANNELS join,
	 * so rows come back even for disabled or missing channels, and the name and logo getters
	 * cannot be used. String.valueOf turns a null channelID into the literal 'null'.
	 */
	public TVProgramsCursor getTVProgramsForChannel(SQLiteDatabase d, String channelID, Date dayToLoad){

		Log.d("getTVPrograms", "For Channel = " + channelID);
		
		String sql =   " SELECT  TVP_ID " +
				", TVP_DURATION " +
		        ", TVP_CHANNEL " +
		        ", TVP_DESCRIPTION " +
		        ", TVP_END_PERIOD" +
		        ", TVP_START_PERIOD " +
		        ", TVP_LONG_DESCRIPTION "+
		        ", TVP_RATING " +
		        ", TVP_CATEGORY " +
		        ", TVP_PERIOD  " +
		        ", TVP_START_TIME" +
		        ",TVP_DATA_DAY_DATE " +
		        ",TVP_END_TIME "+
				" FROM TVPrograms " +
				" WHERE TVP_DATA_DAY_DATE = '" + simpleDayFormat.format(dayToLoad)+"'" +
				" AND TVP_CHANNEL = '" +String.valueOf(channelID).replaceAll("'", "''")+"'" +
				" ORDER BY TVP_START_TIME";
		
		
		
		TVProgramsCursor c = (TVProgramsCursor)d.rawQueryWithFactory(new TVProgramsCursor.Factory(), sql, null, null);
		
		
		
		c.moveToFirst();
		Log.d("getTVPrograms", "Count = " + c.getCount());
		return c;	    
	}
	
	
	/**
	 * Inserts a channel at its requested CH_ORDER and moves the existing channels from that order
	 * onward up by one. Orders are shifted only when getChannelByOrder finds a channel at that
	 * order and no channel with this ID is stored yet. For example, with orders 1, 2 and 3 and a
	 * new channel at 2, the rows at 2 and 3 become 3 and 4, and the new channel takes 2. Errors
	 * are logged, not rethrown.
	 */
	public void insertChannelAndMaintainOrder(SQLiteDatabase db,Channel channel){
		
		ChannelsCursor cursor=null;
		try{
			
			// Queries through the helper's own readable database, not through the db argument.
			cursor = getChannelByOrder(channel);
			if(cursor.getCount()>0)
				this.increaseChannelsOrders(db, channel.getChannelOrder());
			
			this.insertChannel(db, channel);
			Log.d("Channel "+channel.getChannelID() ,"Channel inserted correctly");
		}
		catch(SQLiteConstraintException sle){
			Log.e("ChannelContraint" ,"Channel "+channel.getChannelID()+" already exist in the database");
		}
		catch(SQLException se){
			Log.e("Channel "+channel.getChannelID() ,se.toString());
		}
		finally{
			cursor.close();
		}
	}
	
	/**
	 * Adds one to every order at or above the given one. It opens no transaction of its own, so it
	 * commits separately from the insert that follows unless the caller has one open.
	 */
	private void increaseChannelsOrders(SQLiteDatabase db, int channelOrder){
		
		String sqlStr = " UPDATE CHANNELS " +
						" SET CH_ORDER = CH_ORDER + 1 "+
						" WHERE CH_ORDER >= "+channelOrder;
		
		db.execSQL(sqlStr);
		
	}
	
	/**
	 * Stores enabled as "true" or "false" text, the form that getColChannelIsEnabeled and the
	 * CH_IS_ENABLED = 'true' filters expect. A SQLException other than a constraint error is
	 * rethrown after endTransaction rolls back.
	 */
	private void insertChannel(SQLiteDatabase db,Channel channel){
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();			
			values.put("CH_ID", channel.getChannelID());
			values.put("CH_NAME", channel.getChannelName());
			values.put("CH_LOGO", channel.getLogoPath());
			values.put("CH_ORDER", channel.getChannelOrder());
			values.put("CH_IS_ENABLED", channel.isEnabled()?"true":"false");
			db.insert("CHANNELS", null, values);
			db.setTransactionSuccessful();
			Log.d("Channel "+channel.getChannelID() ,"Channel inserted correctly");
		}
		catch(SQLiteConstraintException sle){
			Log.e("ChannelContraint" ,"Channel "+channel.getChannelID()+" already exist in the database");
		}
		catch(SQLException se){
			Log.e("Channel "+channel.getChannelID() ,se.toString());
			throw se;
		}finally{
		db.endTransaction();
		}
	}
	
	/**
	 * Removes every channel row. Program rows keep their TVP_CHANNEL values, which then drop out
	 * of every query that inner-joins CHANNELS.
	 */
	public void  deleteAllChannels(SQLiteDatabase writableDB) {
		String sql = " DELETE FROM CHANNELS ";
		writableDB.beginTransaction();
		writableDB.execSQL(sql);
		writableDB.setTransactionSuccessful();
		writableDB.endTransaction();
	}
	

	
	/**
	 * Looks up a channel by ID, with single quotes in the ID doubled to keep the literal intact.
	 */
	public ChannelsCursor getChannelByID(Channel channel){


		String sql =	" SELECT  CH_ID " +
						", CH_NAME" +
						",CH_LOGO " +
						", CH_ORDER " +
						", CH_IS_ENABLED " +
						" FROM CHANNELS " +
						" WHERE CH_ID = '"+String.valueOf(channel.getChannelID()).replaceAll("'", "''")+"'";

		SQLiteDatabase readableDB = this.getReadableDatabase();
		ChannelsCursor c = (ChannelsCursor)readableDB.rawQueryWithFactory(new ChannelsCursor.Factory(), sql, null, null);

		c.moveToFirst();
		Log.d("getChannelByOrder", sql + "\nCheck Order of channel -> " + channel.getChannelID());

		return c;

	}



	/**
	 * The NOT EXISTS clause empties the result whenever a channel with this ID is already stored,
	 * whatever its order; otherwise the query returns the channels holding the requested order.
	 * insertChannelAndMaintainOrder relies on this so it does not shift orders for an ID that is
	 * already present.
	 */
	public ChannelsCursor getChannelByOrder(Channel channel){


		String sql =	" SELECT  CH_ID " +
						", CH_NAME" +
						",CH_LOGO " +
						", CH_ORDER " +
						", CH_IS_ENABLED " +
						" FROM CHANNELS " +
						" WHERE CH_ORDER = "+channel.getChannelOrder() +
		                " AND " +
				        "NOT EXISTS (SELECT 1 FROM CHANNELS WHERE CH_ID = '"+String.valueOf(channel.getChannelID()).replaceAll("'", "''")+"')";

		SQLiteDatabase readableDB = this.getReadableDatabase();
		ChannelsCursor c = (ChannelsCursor)readableDB.rawQueryWithFactory(new ChannelsCursor.Factory(), sql, null, null);

		c.moveToFirst();
		Log.d("getChannelByOrder", sql + "\nCheck Order of channel -> " + channel.getChannelID()+" =Order=> "+channel.getChannelOrder()+ "Count = " + c.getCount());

		return c;

	}
	
	/**
	 * Returns all channels in CH_ORDER order, enabled or not.
	 */
	public ChannelsCursor getAllChannels(){
		String sql =   " SELECT  CH_ID " +
		   					", CH_NAME" +
		   					",CH_LOGO " +
		   					", CH_ORDER " +
		   					", CH_IS_ENABLED " +
		   					" FROM CHANNELS " +
		   					" ORDER BY CH_ORDER";
		SQLiteDatabase readableDB = this.getReadableDatabase();
		ChannelsCursor c = (ChannelsCursor)readableDB.rawQueryWithFactory(new ChannelsCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("getAllChannels", "Count = " + c.getCount());
		
		readableDB.close();
		return c;
	}

	/**
	 * Returns only channels with at least one program row on any day. The correlated EXISTS lists
	 * each channel once, however many programs it has.
	 */
	public ChannelsCursor getAllChannelsHavingTVShows(){
		String sql =   " SELECT  CH_ID " +
				", CH_NAME" +
				",CH_LOGO " +
				", CH_ORDER " +
				", CH_IS_ENABLED " +
				" FROM CHANNELS " +
				" WHERE EXISTS (SELECT 1 FROM TVPROGRAMS WHERE TVP_CHANNEL = CH_ID)" +
				" ORDER BY CH_ORDER";
		SQLiteDatabase readableDB = this.getReadableDatabase();
		ChannelsCursor c = (ChannelsCursor)readableDB.rawQueryWithFactory(new ChannelsCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("getAllChannels", "Count = " + c.getCount());

		readableDB.close();
		return c;
	}
	
	/**
	 * Returns only channels stored with CH_IS_ENABLED 'true', in display order.
	 */
	public ChannelsCursor getAllEnabledChannels(){
		String sql =   " SELECT  CH_ID " +
		   					", CH_NAME" +
		   					",CH_LOGO " +
		   					", CH_ORDER " +
		   					", CH_IS_ENABLED " +
		   					" FROM CHANNELS " +
		   					" WHERE " +
		   					" CH_IS_ENABLED = 'true' "+
		   					" ORDER BY CH_ORDER";
		SQLiteDatabase readableDB = this.getReadableDatabase();
		ChannelsCursor c = (ChannelsCursor)readableDB.rawQueryWithFactory(new ChannelsCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("getAllChannels", "Count = " + c.getCount());
		
		readableDB.close();
		return c;
	}

	

	/**
	 * Stores one followed description in its own transaction; the -1 failure result of insert is
	 * not checked.
	 */
	public void insertFollowedTvProgram(SQLiteDatabase db,String tvprogramDescription) {
		
		db.beginTransaction();
		try{
			ContentValues values = new ContentValues();	
			values.put("FOL_TVP_DESCRIPTION", tvprogramDescription);
			db.insert("FOLLOWED_TVPROGRAMS", null, values);
			
			db.setTransactionSuccessful();
			Log.d("Following ", "Following TV Program : " + tvprogramDescription);
		}catch(SQLiteConstraintException sle){
			Log.e("Following ", "Following TV Program : " + tvprogramDescription);
		}finally{
		db.endTransaction();
		}
	}

	/**
	 * Deletes every row with exactly this description, with single quotes doubled. A null
	 * description throws NullPointerException from replaceAll before any transaction starts.
	 */
	public void deleteFollowedTvProgram(SQLiteDatabase writableDB, String tvprogramDescription) {
		String sql = " DELETE FROM FOLLOWED_TVPROGRAMS " +
				" WHERE FOL_TVP_DESCRIPTION = '" +  tvprogramDescription.replaceAll("'", "''") + "'";
		
		writableDB.beginTransaction();
		writableDB.execSQL(sql);
		writableDB.setTransactionSuccessful();
		writableDB.endTransaction();
	}
	
	/**
	 * Returns true when at least one followed row matches the exact description. The count is read
	 * from the cursor, which is then closed.
	 */
	public boolean checkIsFollowed(String tvProgramDescription){
		
		boolean followed=false;
		
		String sql =   " SELECT * " +
		   					" FROM FOLLOWED_TVPROGRAMS " +
		   					" WHERE FOL_TVP_DESCRIPTION = '" +  tvProgramDescription.replaceAll("'", "''") + "'";
		   					
		SQLiteDatabase readableDB = this.getReadableDatabase();
		FollowedTVProgramsCursor c = (FollowedTVProgramsCursor)readableDB.rawQueryWithFactory(new FollowedTVProgramsCursor.Factory(), sql, null, null);
		c.moveToFirst();
		Log.d("checkIsFollowed", "Count = " + c.getCount());
		
		readableDB.close();
		
		if(c.getCount()>0){
			followed=true;
		}
		
		c.close();
		
		return followed;
	}


	

	
	
}
