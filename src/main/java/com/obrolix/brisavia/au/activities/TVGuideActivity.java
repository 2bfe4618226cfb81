/*
 * Shows the TV guide as a list of channels for one guide day, where a guide day runs from 06:00 to
 * 06:00 the next morning, and scrolls the list to a half-hour slot. onCreate and the date picker
 * set currentSelectedDate and call refreshTVGuideData, which shows a progress dialog and starts
 * SynchTask. SynchTask fetches the day online, or loads stored data when offline, into the shared
 * channel list. On the UI thread it then builds a ChannelsAdapter and jumps to the current time
 * through changeTime. onResume uses three public static flags to decide whether to reload, do
 * nothing, or reload because the selected guide day has passed.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.ui.adapter.ChannelsAdapter;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity that displays the TV Guide to the user.
 */
public class TVGuideActivity extends Activity {

	public static final int SHOW_TIME_DIALOG = 0;
    public static final int SHOW_DATE_DIALOG = 1;
    /**
     * 48 periods of 30 minutes cover the 1440 minutes of a guide day; changeTime produces page
     * indexes in the range 0 to 47.
     */
    public static final int NUMBER_OF_PERIODS_IN_DAY = 48;
	public static final int SINGLE_PERIOD_DURATION = 30;
    /**
     * Public static flags that outlive this instance; onResume reads each one and resets it after
     * acting on it.
     */
    public static boolean NEEDS_DATA_RELOAD = false;
    public static boolean COMING_FROM_CHANNEL_OR_TVPROGRAM = false;
    public static boolean LOADING_THE_APPLICATION_AND_NOT_RESUMING = false;
    
    /**
     * The selected guide day as a Date; its time of day is kept as it was, and only the calendar
     * date matters for loading.
     */
    private Date currentSelectedDate;
	
	/**
	 * Written by SynchTask on its background thread and read in onProgressUpdate, after
	 * publishProgress, to build the adapter.
	 */
	private List<Channel> tvGuideChannelsTVPrograms = new ArrayList<Channel>();
    private ListView tvGuide;
    private View mainTVGuideView;
    private Dialog dialog;
    
    
    //Admob variables
    AdView adView;
	AdRequest adRequest;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Set so that the onResume which follows this onCreate skips the day-change check; that
		// onResume clears the flag.
		TVGuideActivity.LOADING_THE_APPLICATION_AND_NOT_RESUMING = true;
        //Set TV Guide date to today
        currentSelectedDate = getTVGuideDataDate(new Date());
        // The view is inflated by hand and kept, because refreshTVGuideData posts its delayed task
        // on it.
        mainTVGuideView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tv_guide_main_screen,null);
		tvGuide = (ListView)mainTVGuideView.findViewById(R.id.tvGuideList);
		
		setContentView(mainTVGuideView);
		
		adView = (AdView)findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("TEST_DEVICE_ID")
	    .build();
		adView.loadAd(adRequest);

		
		if(isOnline()){
			
			Toast.makeText(this, "Internet Connection Verified successfully", Toast.LENGTH_LONG).show();
		}
		else{
			
			Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
		}
	        
        // The toast above only reports connectivity; SynchTask checks it again itself to choose
        // between online and stored data.
        refreshTVGuideData();
    }
    

    public void editButtonClicked(android.view.View source) {
    	showDialog(SHOW_DATE_DIALOG);
    }
    
    public void clockButtonClicked(android.view.View source) {
    
    	showDialog(SHOW_TIME_DIALOG);
    
    }
    
    
    /**
     * Converts a clock time to a guide page, counting half-hours from 06:00. Hours 6–23 map to
     * 0–17 and hours 0–5 to 18–23. The page is index*2, plus one from minute 30 on. For 14:45 this
     * gives index 8 and page 17; for 02:10 it gives index 20 and page 40. The list must already
     * have a ChannelsAdapter, or the cast fails.
     */
    private void  changeTime(int hours, int minutes){
        int currentIndex=0;
        if(hours < 6){
        	currentIndex = hours + 18;
        }else{
        	currentIndex = hours - 6;
        }
        ChannelsAdapter currentAdapter = ((ChannelsAdapter)tvGuide.getAdapter());
        currentAdapter.setCurrentPage(currentIndex*2 + ((minutes>29)?1:0));
        // Setting the same adapter again makes the ListView rebuild its rows, so they show the new
        // page.
        tvGuide.setAdapter(tvGuide.getAdapter());
    }
    
    
    
    private void refreshTVGuideData() {
    	
    	//Get the data and show the progress dialog
        mainTVGuideView.postInvalidate();
        // Stored in the field so that SynchTask can dismiss it; each refresh replaces the
        // reference with a new dialog.
        dialog = ProgressDialog.show(this, null, "Loading...",true);
        
    	// The task starts from a 200 ms delayed post on the view, so it begins after the progress
    	// dialog has been shown.
    	mainTVGuideView.postDelayed(new Runnable(){

    		public void run() {
    			new SynchTask().execute((Object) null);
    		}
    	},200);
    	
    }
    
    /**
     * Its three type parameters are unused; the result travels through the outer list field
     * instead of the return value.
     */
    private class SynchTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params)
		{
			//Load the stored data if the device is not connected to the internet
			//Else just get all the TV Guide data for the selected day
	        if(isOnline()){
	        	tvGuideChannelsTVPrograms = TVGuideSynchronize.getTVGuideProgramsForDay(TVGuideActivity.this,currentSelectedDate);
	        }else{
	        	tvGuideChannelsTVPrograms = TVGuideSynchronize.loadTVPrograms(TVGuideActivity.this,currentSelectedDate);
	        }
			// Moves to the UI thread, where onProgressUpdate fills the list; the task's result
			// itself is always null.
			publishProgress((Object)null);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... progress)
		{

			//Populate the TV Guide with the found data
			ChannelsAdapter channelsAdapter = new ChannelsAdapter(TVGuideActivity.this, R.layout.tv_guide_single_period_gallery_cell, tvGuideChannelsTVPrograms,tvGuide,TVGuideActivity.this,currentSelectedDate);
			tvGuide.setAdapter(channelsAdapter);
			
			//Set the TV Guide Time view to current time
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The list is always scrolled to the real current time, not to a time the user chose
			// earlier.
			changeTime(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
			
			//Remove the progress dialog
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Object res)
		{
			// Dismisses the dialog again after onProgressUpdate; dismissing a dialog that is
			// already closed has no effect.
			dialog.dismiss();
		}

	}
	
	protected void onResume(){
		
		super.onResume();
		
		//Remove the TV programs states
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		
		// The flags are checked in order, so a reload request wins over the other two flags, and
		// at most one branch runs.
		if(TVGuideActivity.NEEDS_DATA_RELOAD){
			
			//A reload of the data was requested
			refreshTVGuideData();
			TVGuideActivity.NEEDS_DATA_RELOAD=false;
		}else if(TVGuideActivity.COMING_FROM_CHANNEL_OR_TVPROGRAM || TVGuideActivity.LOADING_THE_APPLICATION_AND_NOT_RESUMING)
		{
			TVGuideActivity.COMING_FROM_CHANNEL_OR_TVPROGRAM = false;
			TVGuideActivity.LOADING_THE_APPLICATION_AND_NOT_RESUMING = false;
			
		}else{
			
			//Check if user is back after the selected day has passed
			Calendar todaysCalendar = Calendar.getInstance();
			Calendar currentSelectedCalendar = Calendar.getInstance();
			// Today's guide day is found with the same 06:00 cutoff as onCreate. At 03:00 it is
			// still the previous calendar day, so no reload happens until 06:00.
			todaysCalendar.setTime(getTVGuideDataDate(new Date(System.currentTimeMillis())));
			currentSelectedCalendar.setTime(currentSelectedDate);
			// Reloads only when the selected day lies before today's guide day. This means an
			// earlier year, or the same year with a smaller day of year, such as day 120 against
			// day 121. A future day the user picked is left alone.
			if(currentSelectedCalendar.get(Calendar.YEAR) < todaysCalendar.get(Calendar.YEAR) ||
					(currentSelectedCalendar.get(Calendar.DAY_OF_YEAR) < todaysCalendar.get(Calendar.DAY_OF_YEAR) &&
					currentSelectedCalendar.get(Calendar.YEAR) == todaysCalendar.get(Calendar.YEAR)))
			{
				//New day started, need to refresh the view
				Log.e("", " Resuming from day: " + currentSelectedDate + " --- TV Guide will be reloaded");
				currentSelectedDate = todaysCalendar.getTime();
				refreshTVGuideData();
			}
				
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog=null;
		switch(id) {
		case SHOW_TIME_DIALOG:
			// create a new TimePickerDialog showing the current time
			TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                   
                	changeTime(hourOfDay,minute);
                }
            };
            
			// The last argument, false, shows the picker in 12-hour mode; the chosen time only
			// scrolls the list and loads nothing.
			dialog = new TimePickerDialog(this, mTimeSetListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
			dialog.setCanceledOnTouchOutside(true);
			break;
			
			
		case SHOW_DATE_DIALOG:
			 
			
            DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

                  public void onDateSet(DatePicker v, int y, int m, int d) {
                	
                	  // The calendar starts from now, so the new date keeps the current time of
                	  // day. The 06:00 cutoff is not applied to a day the user picks.
                	  Calendar cal = Calendar.getInstance();
                	  cal.set(Calendar.YEAR, y);
                	  cal.set(Calendar.MONTH, m);
                	  cal.set(Calendar.DAY_OF_MONTH, d);
                	  
                      
                      //Set the new calendar
                      currentSelectedDate = new Date(cal.getTimeInMillis());
                      
                      //Reload the TV Guide data for the new date
                      refreshTVGuideData();
                  }
            };
			
			dialog = new DatePickerDialog(this, mDateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("Choose Date!");
			break;
			
		}
		return dialog;
	}
	
	
	/**
	 * Runs each time a managed dialog is shown again, so reopened pickers show the current time
	 * and the selected day rather than old values.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		
		switch(id){
		case SHOW_TIME_DIALOG:
		    ((TimePickerDialog)dialog).updateTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
			break;
			
		case SHOW_DATE_DIALOG:
			Calendar selected = Calendar.getInstance();
			selected.setTime(currentSelectedDate);
			((DatePickerDialog)dialog).updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}
	
	private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns false when there is no active network; a network that is still connecting counts
	    // as online.
	    return cm.getActiveNetworkInfo() != null ? 
	       cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}
	
	private Date getTVGuideDataDate(Date date){
		
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Before 06:00 the date moves back one day, keeping the time. At 03:30 this gives 03:30 on
		// the previous day, which is still the guide day that began the previous morning.
		if(hour < 6)
			//We are redirecting to previous day,
			cal.add(Calendar.DAY_OF_YEAR,-1);
		return cal.getTime();
		
		
	}

}
