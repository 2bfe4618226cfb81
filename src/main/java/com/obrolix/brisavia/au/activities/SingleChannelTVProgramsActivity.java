/*
 * Lists one channel's TV programmes for one day and lets the user change the day or open a
 * programme. The channel ID and an optional yyyyMMdd date come from the starting intent. The
 * channel's name and logo path are read from the database, with the ID used as the name when no
 * row matches. Each load shows a progress dialog and runs SynchTask, which reads the day's
 * programmes into tvPrograms on a background thread, then binds them to the list on the main
 * thread. Loads after the first, which only a date change starts, synchronise that day's guide
 * data before reading.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.ui.ChannelsIcons;
import com.obrolix.brisavia.au.ui.adapter.SingleChannelTVProgramsAdapter;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleChannelTVProgramsActivity extends Activity {
	
	private Channel currentSelectedChannel;
	private Date currentSelectedDate;
	private TextView channelDateTextView;
	private SimpleDateFormat sdf = new SimpleDateFormat("EEEEE MMM dd");
	private ListView singleChannelTVList;
	private SingleChannelTVProgramsAdapter singleChannelTVProgramsAdapter;
	private List<TVProgram> tvPrograms;
	private boolean firstTimeToLoad = true;
	public static final int SHOW_DATE_DIALOG = 1;
	private Dialog mProgressDialog;
	AdView adView;
	AdRequest adRequest;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The layout is inflated by hand so views can be looked up and the ad loaded before
    	// setContentView.
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);                 
    	View mainView = inflater.inflate(R.layout.single_channel_tvprograms, null);
    	
		// This read is outside the try below, so the intent must carry extras with a channel ID.
		String currentChannelID = getIntent().getExtras().getString("ChannelID");
		
		currentSelectedChannel = loadChannelDetailsByIdFromDatabase(currentChannelID);
		
		try {
			DateFormat formatter;
			formatter = new SimpleDateFormat("yyyyMMdd");
			String dateString = getIntent().getExtras().getString("DATE");
			
	        // A missing or unparsable DATE extra lands in the catch, and the screen shows today.
	        currentSelectedDate = formatter.parse(dateString);
	    } catch (Exception e) {
			currentSelectedDate = new Date();
		}
		
    	channelDateTextView = (TextView) mainView.findViewById(R.id.channelName);
    	
    	singleChannelTVList = (ListView)mainView.findViewById(R.id.singleChannelTVProgramsList);

    	ImageView channelLogo = (ImageView)mainView.findViewById(R.id.singleChannelTVProgramsIcon);
    	
		adView = (AdView) mainView.findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID")
		.build();

		adView.loadAd(adRequest);
    	
    	new ChannelsIcons().displayChannelIcon(this, currentSelectedChannel, channelLogo);
		
        setContentView(mainView);
        loadChannelTVPrograms();
    }
    
    private void loadChannel(Channel channel) {
    	
    	tvPrograms = this.loadTVProgramsForChannel(channel);
    }
    
	private Channel loadChannelDetailsByIdFromDatabase(String channelID) {
		
		// The channel is returned even when the lookup throws: the ID is always set, and the name
		// stays the ID if no row matches.
		Channel channel = new Channel();
		channel.setChannelID(channelID);
		
		TVProgramsHelper db = null;
		
		SQLiteDatabase readableDB = null;
		
		TVProgramsHelper.ChannelsCursor channelCursor = null;
		try {
			
			db = new TVProgramsHelper(this);
			
			readableDB = db.getReadableDatabase();
			channelCursor = db.getChannelByID(channel);
			
			if (channelCursor.getCount()>0) {
				
				channelCursor.moveToPosition(0);
				channel.setChannelName(channelCursor.getColChannelName());
				channel.setLogoPath(channelCursor.getColChannelLogo());
			} else {
				
				channel.setChannelName(channelID);
			}
		
		} catch (Exception e) {
			Log.e("", e.toString());
			
		} finally {
			
			// Each close has its own try so that a null reference, left when an earlier step
			// threw, or a failing close does not skip the others.
			try {
				db.close();
			} catch (Exception e) {}
	
			try {
				readableDB.close();
			} catch (Exception e) {}

			try {
				channelCursor.close();
			} catch (Exception e) {}
		}
		
		return  channel;
	}
	
	public void changeDayClicked(View view) {
		
		showDialog(SHOW_DATE_DIALOG);
		
	}
    
    private void loadChannelTVPrograms() {
    	
    	
    	 // The header shows the full day name, short month name and two-digit day of the selected
    	 // date, and tapping it opens the date picker too.
    	 channelDateTextView.setText(sdf.format(currentSelectedDate));
         
         channelDateTextView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				
 				showDialog(SHOW_DATE_DIALOG);
 			}
 		});
			
			// The progress dialog appears before the task is posted 200 ms later;
			// SynchTask.onPostExecute dismisses it.
			mProgressDialog = ProgressDialog
			.show(this, null, "Loading...", true);
			
			singleChannelTVList.postDelayed(new Runnable() {
			@Override
			public void run() {
			(new SynchTask()).execute((Object)null);
			
			}
			}, 200);
    }
    
    private List<TVProgram> loadTVProgramsForChannel(Channel channel) {
    	
    	// The load started by onCreate reads the database as it is; every later call, which only
    	// onDateSet can cause, synchronises the chosen day first.
    	if (firstTimeToLoad) {
			
			firstTimeToLoad = false;
		} else {
			
			TVGuideSynchronize.synchronizeTVGuideProgramsForDay(this, currentSelectedDate);
		}
		
		List<TVProgram> tvPrograms = new ArrayList<TVProgram>();
	    
 		TVProgramsHelper db = null;
 		
 		SQLiteDatabase readableDB = null;
 		
 		TVProgramsHelper.TVProgramsCursor cursor = null;
		try {
			db = new TVProgramsHelper(this);
			readableDB = db.getReadableDatabase();
			
			cursor = db.getTVProgramsForChannel(readableDB, channel.getChannelID(), currentSelectedDate);
			
			// Rows are copied in cursor order, and every programme shares the same Channel object.
			for (int rowNum =0; rowNum<cursor.getCount();rowNum++) {
				
				cursor.moveToPosition(rowNum);
				TVProgram tvProgram = new TVProgram();
				
				tvProgram.setId(cursor.getColTVProgramId());
				tvProgram.setDescription(cursor.getColTVProgramDescription());
				
				tvProgram.setChannel(channel);
				
				tvProgram.setDuration(cursor.getColTVProgramDuration());
			
				tvProgram.setStartTime(cursor.getColTVProgramStartTime());
				tvProgram.setEndTime(cursor.getColTVProgramEndTime());
				
				tvPrograms.add(tvProgram);
			}
		
		} catch (Exception e) {
			// On failure the rows read so far are still returned, so the list may be partial or
			// empty.
			e.printStackTrace();
			
		} finally {
			
			try {
				db.close();
			} catch (Exception e) {}
	
			try {
				readableDB.close();
			} catch (Exception e) {}

			try {
				cursor.close();
			} catch (Exception e) {}

		}
		
		return tvPrograms;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Managed dialogs are created once per id and then reused, so this builds the picker
	    // starting on today, and onPrepareDialog moves it to the shown date each time.
	    switch (id) {
	    case SHOW_DATE_DIALOG:
	        // the callback received when the user "sets" the date in the dialog
	        DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) {
	                	
	                	Log.e("Date clicked", " year = "+year+" month of year = "+monthOfYear+" dayOfMonth = "+dayOfMonth);
	                	
						// The calendar starts at the current moment and only the date fields are
						// replaced, so the time of day is kept; monthOfYear is zero-based, as
						// Calendar.MONTH expects.
						Calendar cal = Calendar.getInstance();
			             cal.set(Calendar.YEAR, year);
			             cal.set(Calendar.MONTH, monthOfYear);
			             cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			             currentSelectedDate = new Date(cal.getTimeInMillis());
			             
						
			             // Since this is never the first load, loadTVProgramsForChannel
			             // synchronises the new day before querying it.
			             loadChannelTVPrograms();
	
	                }
	            };
	
	        // get the current date
	        final Calendar c = Calendar.getInstance();
	
	        DatePickerDialog dateDialog = new DatePickerDialog(
	            this,
	            mDateSetListener,
	            c.get(Calendar.YEAR),
	            c.get(Calendar.MONTH),
	            c.get(Calendar.DAY_OF_MONTH));
	        dateDialog.setTitle("Choose Date!");
	        return dateDialog;
	
	    
	    }
	    
        return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case SHOW_DATE_DIALOG:
	        // get the selected date
	        Calendar selected = Calendar.getInstance();
	        // Starts the picker on the day being shown instead of today.
	        selected.setTime(currentSelectedDate);
	        ((DatePickerDialog) dialog).updateDate(
	        		selected.get(Calendar.YEAR), 
		            selected.get(Calendar.MONTH), 
		            selected.get(Calendar.DAY_OF_MONTH));
	        break;
	    }
	}
	 private class SynchTask extends AsyncTask<Object,Object,Object> { 
			
			protected Object doInBackground(Object... params) {  
		      
		    	  // Runs off the main thread and assigns tvPrograms before publishProgress hands
		    	  // over to the main thread, where the list is bound.
		    	  loadChannel(currentSelectedChannel);
		      
		      
		      publishProgress((Object) null);
		      return null;
			}
			
		    @Override
		    protected void onProgressUpdate(Object... values) {
		    	
		    	// A new adapter replaces the list contents on every load, using the list just
		    	// read.
		    	singleChannelTVProgramsAdapter = new SingleChannelTVProgramsAdapter(SingleChannelTVProgramsActivity.this, R.layout.single_channel_tvprogram_cell, tvPrograms);
		    	singleChannelTVList.setAdapter(singleChannelTVProgramsAdapter);
		    	
		    	singleChannelTVList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						TVProgram tvProgram = (TVProgram) parent.getAdapter().getItem(position);
						
						Intent detailIntent = new Intent(SingleChannelTVProgramsActivity.this, SingleTVProgramActivity.class);
						// Only the programme ID is passed to the detail screen.
						detailIntent.putExtra("TV_PROGRAM_ID", tvProgram.getId());
		            	SingleChannelTVProgramsActivity.this.startActivity(detailIntent);
					}
				});
			}  
		
		  
		    @Override
		    protected void onPostExecute(Object result) {
		    	
		    	mProgressDialog.dismiss();
		    		
		    }
		}
    
}
