/*
 * Lists the TV programs the user follows, shown from the current time on. Each resume sets the
 * title from a stored choice index and shows a loading dialog. After 200 ms a background task
 * synchronizes the guide for a number of upcoming days stored in preferences. On the UI thread it
 * then reads the followed programs from the database, binds them through the adapter and dismisses
 * the dialog. The view click handler changeNumberOfDaysInAdvanceToLoad stores a new day count and
 * its choice index under two preference keys, then runs the same update again.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.ui.ChannelsIcons;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FollowedTVProgramsActivity extends Activity {
    AdView adView;
    AdRequest adRequest;

    private ListView followedTVProgramsListView;
    private FollowedTVProgramsAdapter followedTVProgramsAdapter;
    private TextView followedScreenNumberOfFollowedDaysTitleTextView;
    /**
     * Replaced on each fill from the database and backs the adapter built in the same step.
     */
    private List<TVProgram> tvPrograms = new ArrayList<TVProgram>();
    /**
     * Any earlier dialog is dismissed before a new one is shown, since an update can start again
     * from resume or from the days chooser.
     */
    private Dialog mProgressDialog;

    /**
     * Called when activity first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followed_tvprograms_screen);

        adView = (AdView) findViewById(R.id.admob_layout);
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
    }

    /**
     * Called when activity is resumed
     */
    protected void onResume() {
        super.onResume();
        // Both views are looked up here, before the update that writes to the title and posts
        // through the list.
        followedTVProgramsListView = (ListView) findViewById(R.id.followedTvProgramsListView);
        followedScreenNumberOfFollowedDaysTitleTextView = (TextView) findViewById(R.id.followedTVProgramsTitleDetails);
        
        // Runs on every resume, so coming back from a program's detail screen reloads the list.
        updateFollowedWithNewDaysInBackground();
    }

    /**
     * To fill Followed TV Programs Listview
     */
    private void fillFollowedListViewFromDatabase() {
        // fill programs listview
        tvPrograms = getFollowedTVPrograms();
        followedTVProgramsAdapter = new FollowedTVProgramsAdapter(this, R.layout.followed_tvprograms_cell, tvPrograms);
        followedTVProgramsListView.setAdapter(followedTVProgramsAdapter);

        // The click listener is set again on each fill; only the program id is handed to the
        // detail screen.
        followedTVProgramsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TVProgram tvProgram = (TVProgram) parent.getAdapter().getItem(position);
                Intent detailIntent = new Intent(FollowedTVProgramsActivity.this, SingleTVProgramActivity.class);
                detailIntent.putExtra("TV_PROGRAM_ID", tvProgram.getId());
                startActivity(detailIntent);
            }
        });

        // update days to load in future title
        int indexOfNumberOfDaysToloadInAdvanceChoice = PreferenceManager.getDefaultSharedPreferences(FollowedTVProgramsActivity.this).getInt("FOLLOWING_DAYS_TO_LOAD_IN_FUTURE_CHOICE_INDEX", 0);
        String[] daysToLoadInTheFutureDetailsMessages = getResources().getStringArray(R.array.daysToLoadInAdvanceFollowedScreenTitles);
        followedScreenNumberOfFollowedDaysTitleTextView.setText(daysToLoadInTheFutureDetailsMessages[indexOfNumberOfDaysToloadInAdvanceChoice]);
    }

    /**
     * To fill TV Programs array from Database
     * 
     * @return a list to hold TV programs from db
     */
    private List<TVProgram> getFollowedTVPrograms() {
        // As in the other loaders, an exception is only logged, and the rows read so far, possibly
        // none, are returned.
        List<TVProgram> followedTVPrograms = new ArrayList<TVProgram>();

        int rowNum = 0;
        TVProgramsHelper db = null;
        TVProgramsHelper.TVProgramsCursor cursor = null;
        SQLiteDatabase readableDB = null;
        try {
            db = new TVProgramsHelper(this);
            readableDB = db.getReadableDatabase();
            cursor = db.getFollowedTVPrograms(readableDB, new Date(System.currentTimeMillis()));

            for (rowNum = 0; rowNum < cursor.getCount(); rowNum++) {
                cursor.moveToPosition(rowNum);
                TVProgram followedTVProgram = new TVProgram();
                followedTVProgram.setId(cursor.getColTVProgramId());
                followedTVProgram.setDescription(cursor.getColTVProgramDescription());
                // The channel is built from the row's id, name and logo path through chained
                // setters on a new Channel.
                followedTVProgram.setChannel(new Channel().setChannelID(cursor.getColTVProgramChannelID()).setChannelName(cursor.getColTVProgramChannelName()).setLogoPath(cursor.getColTVProgramChannelLogo()));
                followedTVProgram.setDuration(cursor.getColTVProgramDuration());
                followedTVProgram.setStartTime(cursor.getColTVProgramStartTime());
                followedTVProgram.setEndTime(cursor.getColTVProgramEndTime());
                followedTVPrograms.add(followedTVProgram);
            }
        } catch (Exception e) {
            Log.e("", e.toString());
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
            try {
                readableDB.close();
            } catch (Exception e) {
            }
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return followedTVPrograms;
    }

    /**
     * Lets the user choose how many days in advance to load
     */
    public void changeNumberOfDaysInAdvanceToLoad(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Note: Long period a head may take a while to load!");
        // which is the position picked in the titles array and also indexes the values array, so
        // both arrays need the same order and length.
        dialog.setItems(R.array.daysToLoadInAdvanceTitles, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int[] daysToLoadInTheFutureValues = getResources().getIntArray(R.array.daysToLoadInAdvanceValues);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FollowedTVProgramsActivity.this);
                // The value and its index are written as two separate commits, and both are read
                // back by the update that follows.
                pref.edit().putInt("FOLLOWING_DAYS_TO_LOAD_IN_FUTURE", daysToLoadInTheFutureValues[which]).commit();
                pref.edit().putInt("FOLLOWING_DAYS_TO_LOAD_IN_FUTURE_CHOICE_INDEX", which).commit();
                Log.d("Dialog", " selected = " + which);
                updateFollowedWithNewDaysInBackground();
            }
        });
        dialog.show();
    }

    /**
     * Updates the followed activity with specified days in advance
     */
    private void updateFollowedWithNewDaysInBackground() {
        
        // The title is updated at once, before the slow background load starts.
        int indexOfNumberOfDaysToloadInAdvanceChoice = PreferenceManager.getDefaultSharedPreferences(FollowedTVProgramsActivity.this).getInt("FOLLOWING_DAYS_TO_LOAD_IN_FUTURE_CHOICE_INDEX", 0);
        String[] daysToLoadInTheFutureDetailsMessages = getResources().getStringArray(R.array.daysToLoadInAdvanceFollowedScreenTitles);
        followedScreenNumberOfFollowedDaysTitleTextView.setText(daysToLoadInTheFutureDetailsMessages[indexOfNumberOfDaysToloadInAdvanceChoice]);
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(FollowedTVProgramsActivity.this, // context
                null, // title
                "Loading...", // message
                true); // indeterminate
        
        // Started on the UI thread after 200 ms through the list view's queue, as
        // AsyncTask.execute requires.
        followedTVProgramsListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new SynchTask().execute(new Object[] { null });
            }
        }, 200);

    }
    
    /**
     * Synchronizes the guide for the days after today. The loop runs from 1 up to but not
     * including the stored count: a stored 3 loads today plus 1 and today plus 2, while 0 or 1
     * loads nothing.
     */
    private void loadFollowedDaysInAdvance() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FollowedTVProgramsActivity.this);
        int numberOfDaysToLoadInAdvance = 0;
        try {
            numberOfDaysToLoadInAdvance = pref.getInt("FOLLOWING_DAYS_TO_LOAD_IN_FUTURE", 0);
        } catch (Exception e) {
            Log.e("", "errrrrrrrrror " + e.toString());
            numberOfDaysToLoadInAdvance = 0;
        }

        for (int i = 1; i < numberOfDaysToLoadInAdvance; i++) {
            Calendar dayToLoadCalendar = Calendar.getInstance();
            // Each pass starts a new calendar from the current time and adds i days, so the days
            // do not build on one another.
            dayToLoadCalendar.setTime(new Date(System.currentTimeMillis()));
            dayToLoadCalendar.add(Calendar.DAY_OF_YEAR, i);
            Log.e("", "--------- start loading data for day: " + dayToLoadCalendar.getTime());
            // Days are synchronized one after another on the task's background thread, so the
            // loading dialog stays up until the last one finishes.
            TVGuideSynchronize.synchronizeTVGuideProgramsForDay(FollowedTVProgramsActivity.this, dayToLoadCalendar.getTime());
            Log.e("", "--------- End loading data for day: " + dayToLoadCalendar.getTime());
        }
    }

    /**
     * An asynchronous task to load the followed days in the background
     * 
     */
    private class SynchTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            loadFollowedDaysInAdvance();
            // The list is filled on the UI thread only after every requested day has been
            // synchronized.
            publishProgress(new Object[] { null });
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            fillFollowedListViewFromDatabase();
        }

        @Override
        protected void onPostExecute(Object res) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * An array adapter to format the followed TV Program List view
     * 
     */
    private class FollowedTVProgramsAdapter extends ArrayAdapter<TVProgram> {

        public FollowedTVProgramsAdapter(Context context, int textViewResourceId, List<TVProgram> followedTVPrograms) {
            super(context, textViewResourceId, followedTVPrograms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TVProgram followedTVProgram = getItem(position);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout main = (LinearLayout) inflater.inflate(R.layout.followed_tvprograms_cell, null);

            TextView followedTVProgramDescription = (TextView) main.findViewById(R.id.followedTvProgramsCellTVProgramNameTextView);
            followedTVProgramDescription.setText(followedTVProgram.getDescription());

            // Shows the weekday, abbreviated month, day of month and 12-hour time with a dot
            // between hours and minutes and an AM/PM marker.
            DateFormat targetDateFormat = new SimpleDateFormat("E MMM dd hh.mm a");

            TextView followedTVProgramTDetails = (TextView) main.findViewById(R.id.followedTvProgramsCellTDetailsTextView);
            followedTVProgramTDetails.setText("Time :" + targetDateFormat.format(followedTVProgram.getStartTime()));

            ImageView channelLogo = (ImageView) main.findViewById(R.id.followedTvProgramsCellChannelImageView);
            // A new ChannelsIcons is created for each row and sets the channel's icon into the
            // cell's image view.
            ChannelsIcons channelsIcons = new ChannelsIcons();
            channelsIcons.displayChannelIcon(FollowedTVProgramsActivity.this, followedTVProgram.getChannel(), channelLogo);

            return main;
        }
    }
}
