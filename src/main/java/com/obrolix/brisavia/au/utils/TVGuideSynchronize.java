/*
 * Keeps a local database of TV guide programs per day in step with a remote feed, and also builds
 * in-memory channel lists for display. A remote meta file is loaded once into the shared static
 * map. Each day's entry in that map carries a modification stamp, which is compared with the stamp
 * stored in SharedPreferences under a key built from the city and the day. When the stamps differ,
 * the day's zipped guide is downloaded and parsed, that day's old rows are deleted, and
 * synchDatabase inserts the new channels and programs. loadTVPrograms and extractTVProgramsFromMap
 * spread each program across fixed-length time slots that instantiateTVPeriodsListForChannel
 * creates.
 */
package com.obrolix.brisavia.au.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obrolix.brisavia.au.activities.TVGuideActivity;
import com.obrolix.brisavia.au.client.TvGuideParser;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.model.TVProgramsPeriodHolder;
import com.obrolix.brisavia.au.model.UpdateFileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TVGuideSynchronize {
	/**
	 * Meta entries, keyed by the same ddMMyyyy day string that the lookups below build. The map is
	 * filled only while it is empty and nothing here ever clears it, so the first successful meta
	 * load serves the rest of the process. Any entry point that runs first may fill it, from any
	 * thread.
	 */
	public static final Map<String, UpdateFileInfo> TV_GUIDE_FILES_STATE = new HashMap<String, UpdateFileInfo>();
	
	public static void synchronizeTVGuideProgramsForDay(Context context,Date dayToLoad)
	{
		// The day key has two-digit day, two-digit month and four-digit year. For example, day 7
		// of month 3 becomes "0703" followed by the year. The same pattern builds the preference
		// keys and the remote file name, so all three must stay in agreement.
		DateFormat dateFormate = new SimpleDateFormat("ddMMyyyy");
		String dateStringValue = "";
		try {
			dateStringValue = dateFormate.format(dayToLoad);
			// The meta file is fetched lazily. If the fetch or parse throws, the exception is only
			// logged, the map may stay empty, and the next call tries again.
			if(TV_GUIDE_FILES_STATE.size() == 0){
				Log.e("START - META ","START - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				
				FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");
				
				String url="http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml";
				InputStream stream = downloader.retrieveStream(url);
				TvGuideParser parser = new TvGuideParser();
				parser.parseTVGuideMeta(stream, TV_GUIDE_FILES_STATE);
				Log.e("END - META ","END - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				}
		
		} catch (Exception e) {
			Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String cityName = pref.getString("TVGUIDE_CITY", "");
		// The stored value is the modification stamp saved after the last successful import of
		// this city and day. If dayToLoad could not be formatted, the key ends in an empty day
		// string.
		String lastSynchedFileDateModified = pref.getString("TVG_D_LAST_SYNCH" + cityName + dateStringValue , null);
		UpdateFileInfo updatedFileInfo = TV_GUIDE_FILES_STATE.get(dateStringValue);
		boolean isSameUpdatedDate = false;
		// A day counts as current only when both a stored stamp and a meta entry exist and their
		// stamps are equal. A missing stamp or a day absent from the meta always leads to a fresh
		// download.
		if(lastSynchedFileDateModified == null){
			isSameUpdatedDate = false;
		}else if(updatedFileInfo == null){
			isSameUpdatedDate = false;
		}else if (lastSynchedFileDateModified.equals(updatedFileInfo.getModificationTimeString())){
			isSameUpdatedDate = true;
		}
		if(isSameUpdatedDate){
			//might be synchronized previously, do nothing
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--SMILE, YOUR FILE IS UP TO DATE======================");
			Log.e("", "=====File Day = " + updatedFileInfo.getFileDayString());
			Log.e("", "=====LastUpdated = " +updatedFileInfo.getModificationTimeString());
		}else{
			//not modifed, download
			//download and insert
			Map<Channel, List<TVProgram>> tvGuideMap = downloadLatestTVProgramsForDay(context, dayToLoad);
			// The download gives null when no city is set or when any error occurs. In that case
			// the database is left untouched and no stamp is written.
			if(tvGuideMap == null){
				return;
			}
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--START EXTRACTING DATA FROM PARSED FILE======================");
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--END EXTRACTING DATA FROM PARSED FILE======================");
			
			Log.e("", "====================START CLEANING DATABASE==================================");

    		TVProgramsHelper dbHelper = null;
			try{
				dbHelper = new TVProgramsHelper(context); 
				SQLiteDatabase db = dbHelper.getWritableDatabase();
	    		
	    		Calendar itemDate = Calendar.getInstance();
	    		Calendar selectedDate = Calendar.getInstance();
	    		itemDate.setTime(new Date(System.currentTimeMillis()));
	    		selectedDate.setTime(dayToLoad);
	    		
	    		
	    	
	    		// True only for days strictly before today. For example, if today is day 40 of a
	    		// year, day 39 of the same year or any day of an earlier year takes the first
	    		// branch, while day 40 or later takes the second.
	    		if((selectedDate.get(Calendar.YEAR) < itemDate.get(Calendar.YEAR)) || (selectedDate.get(Calendar.DAY_OF_YEAR) < itemDate.get(Calendar.DAY_OF_YEAR) && selectedDate.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR))){
	    			Log.e("", " Deleting ALL OLD DATA before day: " + dayToLoad);
	    			// For a past day, cleanOldTVProgramsData gets the day and is logged as
	    			// deleting all data before it. Otherwise only the loaded day's rows are
	    			// cleared, so the insert below does not duplicate them.
	    			dbHelper.cleanOldTVProgramsData(db, dayToLoad);
	    		}else{
	    			dbHelper.cleanTVProgramsDayData(db,dayToLoad);
	    		}
	    		Log.e("", "====================END CLEANING==================================");
	    		
	    		// This connection is closed before synchDatabase, because synchDatabase opens and
	    		// closes its own helper and database.
	    		db.close();
	    		dbHelper.close();
	    		
		
				Log.e("", "====================START FILLING TV GUIDE DATA INTO DATABASE==================================");
				//add to database
				synchDatabase(context, tvGuideMap, dayToLoad,"");
				
				Log.e("", "====================END FILLING TV GUIDE DATA INTO DATABASE==================================");
				// The stamp is saved only after the insert step returns and only when the meta
				// listed this day. Days missing from the meta are therefore downloaded again on
				// every call.
				if(updatedFileInfo != null){
					pref.edit().putString("TVG_D_LAST_SYNCH" + cityName + updatedFileInfo.getFileDayString(), updatedFileInfo.getModificationTimeString()).commit();
					Log.e("", "XXXXXXXXXXXXXXXXXXXXX--GOING TO SAVE SYNCHRONIZED FILE IFO======================");
					Log.e("", "=====File Day = " + updatedFileInfo.getFileDayString());
					Log.e("", "=====LastUpdated = " +updatedFileInfo.getModificationTimeString());
				}
			}catch (Exception e) {
				Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
			}finally{
				// dbHelper may already be closed, or still null if the constructor threw, so any
				// exception from this close is ignored.
				try{dbHelper.close();}catch(Exception ex){}
			}
		}
	}
	
	/**
	 * Returns the channels for one day, each with its time slots filled. Up-to-date days are read
	 * from the database. Otherwise the result is built straight from the freshly parsed download,
	 * and the database rewrite runs on a separate thread. An empty list comes back when the
	 * download fails.
	 */
	public static List<Channel> getTVGuideProgramsForDay(Context context,Date dayToLoad)
	{
		List<Channel> channels = new ArrayList<Channel>();
		DateFormat dateFormate = new SimpleDateFormat("ddMMyyyy");
		String dateStringValue = "";
		try {
			dateStringValue = dateFormate.format(dayToLoad);
			
			if(TV_GUIDE_FILES_STATE.size() == 0){
				Log.e("START - META ","START - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");
				
				String url="http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml";
				InputStream stream = downloader.retrieveStream(url);
				TvGuideParser parser = new TvGuideParser();
				parser.parseTVGuideMeta(stream, TV_GUIDE_FILES_STATE);
				Log.e("END - META ","END - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				}
		
		} catch (Exception e) {
			Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String cityName = pref.getString("TVGUIDE_CITY", "");
		String lastSynchedFileDateModified = pref.getString("TVG_D_LAST_SYNCH" + cityName + dateStringValue , null);
		UpdateFileInfo updatedFileInfo = TV_GUIDE_FILES_STATE.get(dateStringValue);
		boolean isSameUpdatedDate = false;
		if(lastSynchedFileDateModified == null){
			isSameUpdatedDate = false;
		}else if(updatedFileInfo == null){
			isSameUpdatedDate = false;
		}else if (lastSynchedFileDateModified.equals(updatedFileInfo.getModificationTimeString())){
			isSameUpdatedDate = true;
		}
		if(isSameUpdatedDate){
			//might be synchronized previously, load from database
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--SMILE, YOUR FILE IS UP TO DATE======================");
			Log.e("", "=====File Day = " + updatedFileInfo.getFileDayString());
			Log.e("", "=====LastUpdated = " +updatedFileInfo.getModificationTimeString());
			// The stamps match, so the database already holds this day and no network fetch for
			// the guide file is needed.
			channels = loadTVPrograms(context, dayToLoad);
		}else{
			//not modifed, download
			//download and insert
			Map<Channel, List<TVProgram>> tvGuideMap = downloadLatestTVProgramsForDay(context, dayToLoad);
			if(tvGuideMap == null){
				return channels;
			}
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--START EXTRACTING DATA FROM PARSED FILE======================");
			// The caller gets the parsed data at once, ordered by the saved enabled channels when
			// any exist, without waiting for the database rewrite.
			channels = extractTVProgramsFromMap(context, tvGuideMap, dayToLoad);
			Log.e("", "XXXXXXXXXXXXXXXXXXXXX--END EXTRACTING DATA FROM PARSED FILE======================");
			Log.e("", "====================START CLEANING DATABASE==================================");
			// The returned list does not wait for this thread, so a loadTVPrograms for the same
			// day made soon after may see the day partly cleaned or partly filled. Unlike the
			// synchronous method, this path always clears only the given day's rows, whatever the
			// date.
			new Thread(new Runnable() {
				@Override
				public void run() {
		    		TVProgramsHelper dbHelper = null;
					try{
						dbHelper = new TVProgramsHelper(context); 
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						dbHelper.cleanTVProgramsDayData(db,dayToLoad);
			    		Log.e("", "====================END CLEANING==================================");
			    		
			    		db.close();
			    		dbHelper.close();
			    		
				
						Log.e("", "====================START FILLING TV GUIDE DATA INTO DATABASE==================================");
						//add to database
						synchDatabase(context, tvGuideMap, dayToLoad,"");
						
						Log.e("", "====================END FILLING TV GUIDE DATA INTO DATABASE==================================");
						// The city is read again here when the thread runs, so the stamp key uses
						// whatever city is stored at that moment.
						String cityName = pref.getString("TVGUIDE_CITY", "");
						if(updatedFileInfo != null){
							pref.edit().putString("TVG_D_LAST_SYNCH" + cityName + updatedFileInfo.getFileDayString(), updatedFileInfo.getModificationTimeString()).commit();
							Log.e("", "XXXXXXXXXXXXXXXXXXXXX--GOING TO SAVE SYNCHRONIZED FILE IFO======================");
							Log.e("", "=====File Day = " + updatedFileInfo.getFileDayString());
							Log.e("", "=====LastUpdated = " +updatedFileInfo.getModificationTimeString());
						}
					}catch (Exception e) {
						Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
					}finally{
						try{dbHelper.close();}catch(Exception ex){}
					}
				}
			}).start();
			
		}
		return channels;
	}
	
	/**
	 * Forgets every synchronised day for the city and empties the channel and program tables.
	 * After this, every later request for that city downloads again.
	 */
	public static void deleteSynchronizeInfoForCity(Context context,String cityName)
	{
		try{
			try{
			if(TV_GUIDE_FILES_STATE.size() == 0){
				Log.e("START - META ","START - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");
				
				String url="http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml";
				InputStream stream = downloader.retrieveStream(url);
				TvGuideParser parser = new TvGuideParser();
				parser.parseTVGuideMeta(stream, TV_GUIDE_FILES_STATE);
				Log.e("END - META ","END - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				}
			}catch (Exception e) {
				Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
			}
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
           
	        // every day synchronised for the city, listed in the meta or not
	        for (String key : pref.getAll().keySet()) {
	        	// Keys are matched by prefix, so every day stored for this city is cleared,
	        	// including days no longer in the meta. Putting null for a key removes it in
	        	// SharedPreferences.
	        	if (key.startsWith("TVG_D_LAST_SYNCH" + cityName))
	        		pref.edit().putString(key, null).commit();
			}
	        
			// The deletes below remove all channels and all program rows, not only those of the
			// given city.
			TVProgramsHelper dbHelper = new TVProgramsHelper(context); 
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			try {
				Log.e("synchChannelsAndMaintainOrders", " Start Deleting All Channels");
				dbHelper.deleteAllChannels(db);
				dbHelper.cleanAllTVProgramsData(db);
			} catch (Exception e) {
				Log.e("Error", e.toString());
			} finally {
				db.close();
				dbHelper.close();
			}
		}catch (Exception e) {
			Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
		}
	}
	
	
	
	/**
	 * Imports, in the order of the sorted meta entries, every listed day after the current moment
	 * whose stored stamp differs from the meta stamp. A failure on one day skips that day. A day
	 * string that cannot be parsed stops the whole loop through the outer catch.
	 */
	private static void synchTVProgramsInBackgroun(Context context)
	{
		DateFormat dateFormate = new SimpleDateFormat("ddMMyyyy");
		Date currentDay = new Date(System.currentTimeMillis());
		try {
			
			if(TV_GUIDE_FILES_STATE.size() == 0){
				Log.e("START - META ","START - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");
				
				String url="http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml";
				InputStream stream = downloader.retrieveStream(url);
				TvGuideParser parser = new TvGuideParser();
				parser.parseTVGuideMeta(stream, TV_GUIDE_FILES_STATE);
				Log.e("END - META ","END - META Load... http://www.tvfeed.example/datafeeds/apps/tv_fta/meta.xml");
				}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
	        List<UpdateFileInfo> availableFilesList = new ArrayList<UpdateFileInfo>(TV_GUIDE_FILES_STATE.values());
	        // UpdateFileInfo's own comparison decides the order in which days are processed.
	        Collections.sort(availableFilesList);
	        for (UpdateFileInfo currentFileInfo : availableFilesList) {
	        	Date fileDate = dateFormate.parse(currentFileInfo.getFileDayString());
				// The parsed file date is midnight at the start of its day, so today's file is
				// never after the current time and is skipped. For example, a run at 10:00 on day
				// 5 imports day 6 onward but not day 5.
				if(fileDate.after(currentDay)){
					String cityName = pref.getString("TVGUIDE_CITY", "");
					String lastSynchedFileDateModified = pref.getString("TVG_D_LAST_SYNCH" + cityName + currentFileInfo.getFileDayString() , null);
					boolean isSameUpdatedDate = false;
					if(lastSynchedFileDateModified == null){
						isSameUpdatedDate = false;
					}else if (lastSynchedFileDateModified.equals(currentFileInfo.getModificationTimeString())){
						isSameUpdatedDate = true;
					}
					if(isSameUpdatedDate){
						//might be synchronized previously, do nothing
					}else{
						Map<Channel, List<TVProgram>> tvGuideMap = downloadLatestTVProgramsForDay(context, fileDate);
						if(tvGuideMap == null){
							// A failed download skips only this day. No stamp is written, so the
							// day is retried on the next run.
							continue;
						}
						
						Log.e("", "====================START CLEANING DATABASE==================================");

			    		TVProgramsHelper dbHelper = null;
						try{
							dbHelper = new TVProgramsHelper(context); 
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							dbHelper.cleanTVProgramsDayData(db,fileDate);
				    		
				    		Log.e("", "====================END CLEANING==================================");
				    		
				    		db.close();
				    		dbHelper.close();
				    		
					
							Log.e("", "====================START FILLING TV GUIDE DATA INTO DATABASE==================================");
							//add to database
							synchDatabase(context, tvGuideMap, fileDate,"");
							
							Log.e("", "====================END FILLING TV GUIDE DATA INTO DATABASE==================================");
							// This is the same stamp key that the per-day methods read, so days
							// imported here are later treated as current and read from the
							// database.
							pref.edit().putString("TVG_D_LAST_SYNCH" + cityName + currentFileInfo.getFileDayString(), currentFileInfo.getModificationTimeString()).commit();
							Log.e("", "XXXXXXXXXXXXXXXXXXXXX--GOING TO SAVE SYNCHRONIZED FILE IFO======================");
							Log.e("", "=====File Day = " + currentFileInfo.getFileDayString());
							Log.e("", "=====LastUpdated = " +currentFileInfo.getModificationTimeString());
						}catch (Exception e) {
							Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
						}finally{
							try{dbHelper.close();}catch(Exception ex){}
						}
					}
				}
				
			}
		}catch (Exception e) {
			Log.e("ERROR SYNCH", "getTVGuideProgramsForDay ERROR \n" + e.toString());
		}
	}
	
	/**
	 * Downloads and parses one day's zipped guide for the stored city. It returns the map from the
	 * first zip entry, or null when no city is stored or when any step throws, including an empty
	 * archive.
	 */
	private static Map<Channel, List<TVProgram>> downloadLatestTVProgramsForDay(Context context,Date dayToSynch)
	{
		Map<Channel, List<TVProgram>> tvGuide = null;
		try {
			
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
    		String cityName = pref.getString("TVGUIDE_CITY", null);
    		// Here the default is null rather than the empty string used elsewhere, so an unset
    		// city stops the download instead of building a file name without a city.
    		if(cityName == null){
    			return tvGuide;
    		}
    		DateFormat dateFormate = new SimpleDateFormat("ddMMyyyy");
            // The remote path is made of the city and the ddMMyyyy day, for example a city segment
            // followed by "0703" and the year, then ".xml.zip".
            String fileName = "http://www.tvfeed.example/datafeeds/apps/tv_fta/bystate/" + cityName + "/" + dateFormate.format(dayToSynch)+ ".xml.zip";
            Log.e("fileName--->","date = " +dateFormate.format(dayToSynch) + "---------->" +fileName);
            
			Log.w("", "================================================================================");
			Log.e("", "====================START FILE DOWNLOADING AND PARSING==================================");
			Log.w("", "================================================================================");
			//download and insert
            FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");
				
			InputStream stream = downloader.retrieveStream(fileName);
			// Each zip entry is parsed on its own by a new parser while the zip stream is open,
			// giving one map per entry.
			List<Map<Channel, List<TVProgram>>> tvGuideRows = ZipArchiveUtils.extract(stream, new ZipArchiveUtils.ZipEntryHandler<Map<Channel, List<TVProgram>>>(){
					public Map<Channel, List<TVProgram>> handle(ZipEntry entry, ZipInputStream zin) throws IOException {
						return new TvGuideParser().parse(zin);
					}
				});
			
			// Only the first entry's map is used, and any further entries are dropped. With no
			// entries, get(0) throws and the catch below makes the method return null.
			tvGuide = tvGuideRows.get(0);
			Log.e("", "====================END FILE DOWNLOADING AND PARSING==============================");
			// The name is recorded only after a successful parse.
			pref.edit().putString("TVGUIDE_LAST_FILE_UPDATED_NAME", fileName).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(NoInternetConnectionException ne){
			System.out.println("BUHUHU MAFEESH NET");
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tvGuide;
	}

	/**
	 * Rebuilds a day's channel list from stored program rows. It prefers the saved enabled channel
	 * object, with its name, logo and order, and falls back to the channel fields carried by the
	 * row. On any error the channels built so far are returned.
	 */
	public static List<Channel> loadTVPrograms(Context context,Date dayToLoad){
		List<Channel> channels = new ArrayList<Channel>();
		TVProgramsHelper dbHelper = null;
		SQLiteDatabase db = null;
		TVProgramsHelper.TVProgramsCursor cursor = null;
		try{
			dbHelper = new TVProgramsHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = dbHelper.getTVPrograms(db, dayToLoad);
			Channel currentChannel = null;
			List<TVProgramsPeriodHolder> channelTVPeriods = null;
			List<Channel> channelWithOrder = loadAllSavedChannels(context,true);
			String currentChannelID = "";
			String newChannelID = "";
			
			// Rows must come grouped by channel ID. A new Channel is started each time the ID
			// changes, so an ID that shows up again after another one would produce a second entry
			// in the list.
			for (int row = 0; row < cursor.getCount(); row++) {
				cursor.moveToPosition(row);
				//getNewChannelID
				newChannelID = cursor.getColTVProgramChannelID();
				//create new channelif needded
				if(!currentChannelID.equals(newChannelID)){
					channelTVPeriods = instantiateTVPeriodsListForChannel(dayToLoad);
					//get the channels
					int indexOfChannel = channelWithOrder.indexOf(new Channel().setChannelID(newChannelID));
					// The match works through Channel equality against a throwaway Channel that
					// carries only the ID. A channel that is disabled or not saved is rebuilt from
					// the row's own columns.
					if(indexOfChannel > -1){
						currentChannel = channelWithOrder.get(indexOfChannel);	
					}else{
						currentChannel = new Channel();
						currentChannel.setChannelID(cursor.getColTVProgramChannelID());
						currentChannel.setChannelName(cursor.getColTVProgramChannelName());
						currentChannel.setLogoPath(cursor.getColTVProgramChannelLogo());
					}
					
					currentChannel.setTVPeriods(channelTVPeriods);
					channels.add(currentChannel);
					
					Log.e("New Channel", "Ch->" +currentChannel.toString());
				}
				
				
				// Programs of later rows are attached to the channel and slot list chosen here
				// until the ID changes again.
				currentChannelID = newChannelID;
				
				
				
				TVProgram newTVProgram = new TVProgram();

				newTVProgram.setId(cursor.getColTVProgramId());
				newTVProgram.setDescription(cursor.getColTVProgramDescription());
				newTVProgram.setChannel(currentChannel);
				newTVProgram.setDuration(cursor.getColTVProgramDuration());
				newTVProgram.setStartTime(cursor.getColTVProgramStartTime());
				newTVProgram.setEndTime(cursor.getColTVProgramEndTime());
				newTVProgram.setStartPeriod(cursor.getColTVProgramStartPeriod());
				newTVProgram.setEndPeriod(cursor.getColTVProgramEndPeriod());
				
				// put the TV Program in the 30 min pots
				int startPeriod = newTVProgram.getStartPeriod();
				// The program goes into every slot from its start period up to its end period,
				// both included, stopping at the last slot of the day. For example, start 3 and
				// end 5 fill slots 3, 4 and 5. If end is before start, only the start slot gets
				// it.
				boolean morePeriods = true;
				while (morePeriods) {
					if (startPeriod < TVGuideActivity.NUMBER_OF_PERIODS_IN_DAY) {
						channelTVPeriods.get(startPeriod).addTVProgram(newTVProgram);
					} else {
						morePeriods = false;
					}
					startPeriod++;
					if (startPeriod > newTVProgram.getEndPeriod())
						morePeriods = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Resources are closed in the finally block. This happens even after a failure partway
			// through, which leaves the partly built list as the result.
			if(dbHelper != null){
				dbHelper.close();
			}
			if(db != null){
				db.close();
			}
			if(cursor != null){
				cursor.close();
			}
		}
		
		
		return channels;
	}
	
	/**
	 * Builds the display list from a freshly parsed guide. When enabled channels are saved, it
	 * follows their database order and leaves out any parsed channel not among them. When none are
	 * saved, it uses the map's own key order.
	 */
	private static List<Channel> extractTVProgramsFromMap(Context context,Map<Channel, List<TVProgram>> tvGuideMap,Date currentSelectedDate){
		List<Channel> channels = new ArrayList<Channel>();
		try{
		List<Channel> channelFromDatabase = loadAllSavedChannels(context,true);
		
		List<Channel> iteratorList = null;
		// With no saved enabled channels, such as on a first run, every parsed channel is shown.
		if(channelFromDatabase.size() == 0){
			iteratorList = new ArrayList<Channel>(tvGuideMap.keySet());	
		} else{
			iteratorList = channelFromDatabase;
		}
		for (Channel currentChannel : iteratorList) {
			
			// Lookup depends on Channel's equals and hashCode matching a database channel to a
			// parsed key. Saved channels that have no programs this day are left out of the
			// result.
			List<TVProgram> tvProgramsForIteratedChannel = tvGuideMap.get(currentChannel);
			if(tvProgramsForIteratedChannel == null){
				continue;
			}
			List<TVProgramsPeriodHolder> channelTVPeriods = instantiateTVPeriodsListForChannel(currentSelectedDate);
			currentChannel.setTVPeriods(channelTVPeriods);
			channels.add(currentChannel);
			for (TVProgram newTVProgram : tvProgramsForIteratedChannel) {
					// put the TV Program in the 30 min pots
					int startPeriod = newTVProgram.getStartPeriod();
					boolean morePeriods = true;
					// The slot filling matches loadTVPrograms, so downloaded data and stored data
					// fill the grid the same way.
					while (morePeriods) {
						if (startPeriod < TVGuideActivity.NUMBER_OF_PERIODS_IN_DAY) {
							channelTVPeriods.get(startPeriod).addTVProgram(newTVProgram);
						} else {
							morePeriods = false;
						}
						startPeriod++;
						if (startPeriod > newTVProgram.getEndPeriod())
							morePeriods = false;
					}
			}
		}
		}catch (Exception e) {
			Log.e("extractTVProgramsFromMap", " ERROR IN extractTVProgramsFromMap \n" + e.toString());
			e.printStackTrace();
		}
		return channels;
	
	}
	
	/**
	 * Creates NUMBER_OF_PERIODS_IN_DAY consecutive slots, each SINGLE_PERIOD_DURATION minutes
	 * long, with each slot's end equal to the next slot's start.
	 */
	private static List<TVProgramsPeriodHolder> instantiateTVPeriodsListForChannel(Date currentSelectedDate)
	{
		List<TVProgramsPeriodHolder> channelPeriods = new ArrayList<TVProgramsPeriodHolder>();

		Calendar starTime = Calendar.getInstance();
		starTime.setTime(currentSelectedDate);
		// The grid starts at 06:00 on the given day, not at midnight. For example, with 30-minute
		// slots, slot 0 is 06:00–06:30 and slot 1 is 06:30–07:00.
		starTime.set(Calendar.HOUR_OF_DAY, 06);
		starTime.set(Calendar.MINUTE, 0);
		starTime.set(Calendar.SECOND, 0);
		// now starTime is the starting date
		Date periodStartTime = new Date(starTime.getTimeInMillis());
		Date periodEndTime = new Date(starTime.getTimeInMillis());

		Calendar periodStart = Calendar.getInstance();
		periodStart.setTime(periodStartTime);

		// 48 periods of 30 minutes each
		for (int i = 0; i < TVGuideActivity.NUMBER_OF_PERIODS_IN_DAY; i++) {

			TVProgramsPeriodHolder channelPeriod = new TVProgramsPeriodHolder();
			periodStartTime = new Date(periodStart.getTimeInMillis());

			channelPeriod.setStarTime(periodStartTime);

			// Calendar arithmetic carries the slots past midnight into the next day when the count
			// runs beyond the hours left in the day.
			periodStart.add(Calendar.MINUTE, TVGuideActivity.SINGLE_PERIOD_DURATION);

			periodEndTime = new Date(periodStart.getTimeInMillis());

			channelPeriod.setEndTime(periodEndTime);
			channelPeriods.add(channelPeriod);
		}
		return channelPeriods;
	}
	
	/**
	 * Replaces the whole channel table with the given list, inserted in list order. It returns
	 * true only if the delete and every insert finish without throwing.
	 */
	public static boolean synchChannelsAndMaintainOrders(Context context, List<Channel> channelsToSynch) {
		boolean successfull = false;
		TVProgramsHelper dbHelper;
		dbHelper = new TVProgramsHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Log.e("synchChannelsAndMaintainOrders", " Start Deleting All Channels");
			dbHelper.deleteAllChannels(db);
			Log.e("synchChannelsAndMaintainOrders", " End Deleting All Channels");
			for (Channel currentChannel : channelsToSynch) {
				dbHelper.insertChannelAndMaintainOrder(db, currentChannel);
			}
			successfull = true;
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
			dbHelper.close();
		}
		return successfull;
	}
	
	/**
	 * Writes a parsed guide into the database. First it makes sure the channel table covers every
	 * channel in the guide, then it inserts each channel's programs. The fileName argument is used
	 * only in the log.
	 */
	private static boolean synchDatabase(Context context,
			Map<Channel, List<TVProgram>> tvGuide, Date dataDate,String fileName) {
		Log.e("synchDatabase"," START - Synch database for day " + dataDate.toString() + " for file name = " + fileName);
		TVProgramsHelper dbHelper;
		dbHelper = new TVProgramsHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// All channels are compared here, not only enabled ones, so a disabled channel does
			// not set off a new channel download.
			List<Channel> previousChannels = loadAllSavedChannels(context, false);
			boolean synchronizeChannels = false;

			// checking for new channels
			for (Channel channel : tvGuide.keySet()) {
				// One unknown channel is enough to trigger a fetch of the full channel list. Every
				// channel in that list is then inserted through insertChannelAndMaintainOrder.
				if (!previousChannels.contains(channel)) {
					synchronizeChannels = true;
					Log.e("synchDatabase"," New Channel: " + channel.getChannelID() + " was found!");
					break;
				}
			}
			if (synchronizeChannels) {
				Log.e("synchDatabase"," START DOWNLOADING AND PARSING CHANNELS!");
				FileRetriever downloader = new FileRetriever(context,"FEED_USER_PLACEHOLDER","FEED_PASSWORD_PLACEHOLDER");

				String url = "http://www.tvfeed.example/tv/channels/logos/channels.xml";
				InputStream stream = downloader.retrieveStream(url);
				List<Channel> channelsList = new TvGuideParser().parseChannels(stream);
				Log.e("synchDatabase"," END DOWNLOADING AND PARSING CHANNELS!");
				
				Log.e("synchDatabase"," START INSERTING CHANNELS INTO DATABASE!");
				for (Channel channel : channelsList) {
					dbHelper.insertChannelAndMaintainOrder(db, channel);
				}
				Log.e("synchDatabase"," END INSERTING CHANNELS INTO DATABASE!");
			}
			
			// Each channel's programs are committed in their own transaction. If one channel
			// fails, the exception reaches the outer catch and the later channels are not written,
			// while earlier ones stay.
			for (List<TVProgram> allTvChannelPrograms : tvGuide.values()) {
				db.beginTransaction();
				try {
					dbHelper.insertTVPrograms(db, allTvChannelPrograms);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			Log.e("synchDatabase"," End inserting  " + tvGuide.size() + " tv program data into database ");
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
			dbHelper.close();
		}
		// Every path returns false, and the shown callers ignore the result.
		return false;
	}
	/**
	 * Reads the saved channels into new Channel objects, with all fields taken from the cursor.
	 * When the flag is set, only enabled channels are read. On any error the rows read so far are
	 * returned, possibly none.
	 */
	private static List<Channel> loadAllSavedChannels(Context context, boolean onlyEnabeledChannels){
		TVProgramsHelper dbHelper = null;
		TVProgramsHelper.ChannelsCursor cursor = null;
		List<Channel> channels = new ArrayList<Channel>();
		try{
			dbHelper = new TVProgramsHelper(context);
			if(onlyEnabeledChannels){
				cursor = dbHelper.getAllEnabledChannels();
			}else{
				cursor = dbHelper.getAllChannels();
			}
			

			for (int row = 0; row < cursor.getCount(); row++) {
				cursor.moveToPosition(row);
				Channel currentChannel = new Channel();

				currentChannel.setChannelID(cursor.getColChannelID());
				currentChannel.setChannelName(cursor.getColChannelName());
				currentChannel.setLogoPath(cursor.getColChannelLogo());
				currentChannel.setChannelOrder(cursor.getColChannelOrder());
				currentChannel.setEnabled(cursor.getColChannelIsEnabeled());
				
				channels.add(currentChannel);
			}
		}catch (Exception e) {
			Log.e("", e.toString());
		}finally{
			// Each close is guarded on its own, because dbHelper or cursor may be null when
			// construction or the query failed.
			try{dbHelper.close();}catch(Exception e){}
			try{cursor.close();}catch(Exception e){}
		}
		return channels;
	}

}
