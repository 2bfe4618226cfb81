/*
 * Shows one TV program with follow, reminder and share actions. onCreate requests a banner ad,
 * then builds the TVProgram from intent extras when TV_PROGRAM_ID is 0 and from a database row
 * otherwise. It then checks whether the program's description is in the followed list and fills
 * the header, time, long description, summary line and follow button label. followClicked toggles
 * the followed state in the database and on the button, reminderClicked hands the start and end
 * times to a calendar editor, and sendToFriend passes a formatted message to ShareActivity, all
 * reading the tvProgram field built in onCreate.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.ui.ChannelsIcons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SingleTVProgramActivity extends Activity {
	
	/**
	 * Shared by onCreate and every click handler; it keeps default values if loading fails.
	 */
	private TVProgram tvProgram = new TVProgram();

	AdView adView;
	AdRequest adRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_tvprogram_details);
		adView = (AdView)findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("TEST_DEVICE_ID")
			.build();
		adView.loadAd(adRequest);

		// Declared outside the try so that the finally block can close whatever was opened.
		TVProgramsHelper db = null;
		TVProgramsHelper.TVProgramsCursor cursor = null;
		try
		{
			// get tv program details from the intent extras or the database
			db = new TVProgramsHelper(this);
			int tvProgramID = getIntent().getExtras().getInt("TV_PROGRAM_ID");
			// An ID of 0, which is also what getInt returns when the extra is missing, means every
			// field arrives as an extra instead of from the database.
			if (tvProgramID == 0) {
				String channelID = getIntent().getExtras().getString("TV_PROGRAM_CHANNEL_ID");
				// This reads the same extra as the test above, so the ID stored on this path is 0.
				tvProgram.setId(getIntent().getExtras().getInt("TV_PROGRAM_ID"));
				tvProgram.setCategory(getIntent().getExtras().getString("TV_PROGRAM_CATEGORY"));
				// No channel name is passed, so the channel ID doubles as the display name and the
				// channel has no logo path.
				tvProgram.setChannel((new Channel()).setChannelID(channelID).setChannelName(channelID));
				tvProgram.setDescription(getIntent().getExtras().getString("TV_PROGRAM_DESCRIPTION"));
				tvProgram.setLongdescription(getIntent().getExtras().getString("TV_PROGRAM_LONG_DESCRIPTION"));
				tvProgram.setDuration(getIntent().getExtras().getInt("TV_PROGRAM_DURATION"));
				// Start and end extras must match year-month-day followed by 24-hour
				// hours:minutes; a parse failure jumps to the outer catch and skips every screen
				// update.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				tvProgram.setStartTime(formatter.parse(getIntent().getExtras().getString("TV_PROGRAM_START_TIME")));
				tvProgram.setEndTime(formatter.parse(getIntent().getExtras().getString("TV_PROGRAM_END_TIME")));
				tvProgram.setPeriod(getIntent().getExtras().getString("TV_PROGRAM_PERIOD"));
				tvProgram.setRating(getIntent().getExtras().getString("TV_PROGRAM_RATING"));					
			}
			else {
				cursor = db.getTVProgramByID(tvProgramID);
				// Only the first row is used; with no row the program keeps its defaults, but the
				// follow check and screen setup still run.
				if (cursor.getCount() > 0) {
					cursor.moveToPosition(0);
					Channel chnl = new Channel();
					chnl.setChannelID(cursor.getColTVProgramChannelID());
					chnl.setChannelName(cursor.getColTVProgramChannelName());
					chnl.setLogoPath(cursor.getColTVProgramChannelLogo());
					tvProgram.setChannel(chnl);
					tvProgram.setId(cursor.getColTVProgramId());
					tvProgram.setCategory(cursor.getColTVProgramCategory());
					tvProgram.setDescription(cursor.getColTVProgramDescription());
					tvProgram.setLongdescription(cursor.getColTVProgramLongDescription());
					tvProgram.setDuration(cursor.getColTVProgramDuration());
					tvProgram.setStartTime(cursor.getColTVProgramStartTime());
					tvProgram.setEndTime(cursor.getColTVProgramEndTime());
					tvProgram.setPeriod(cursor.getColTVProgramPeriod());
					tvProgram.setRating(cursor.getColTVProgramRating());
					
				}
				cursor.close();
			}
			// Followed status is keyed by the description text, not the ID; a failure here leaves
			// the status at its default.
			try {
				boolean tvProgIsFollowed = db.checkIsFollowed(tvProgram.getDescription());
				tvProgram.setFollowed(tvProgIsFollowed);
			}
			catch (Exception e) {
			}
			
			// Set details on screen
			ImageView imageViewChannelIcon = (ImageView)findViewById(R.id.SingleTVProgamChannelIcon);
			// The icon receives the channel built on either path.
			new ChannelsIcons().displayChannelIcon(this, tvProgram.getChannel(), imageViewChannelIcon);
			TextView textViewSingleTVProgramHeader = (TextView)findViewById(R.id.SingleTVPrgoramHeaderText);
			if (textViewSingleTVProgramHeader != null)  {
				textViewSingleTVProgramHeader.setText(tvProgram.getDescription());
			}
			TextView textViewSingleTVProgramTime = (TextView)findViewById(R.id.SingleTVProgramTimeText);
			if (textViewSingleTVProgramTime != null)  {
				// The pattern gives a short weekday, short month, day of month and 12-hour time
				// with a dot and an AM/PM marker; a null start time makes format throw into the
				// outer catch.
				DateFormat formatter = new SimpleDateFormat("E MMM dd hh.mm a");
				textViewSingleTVProgramTime.setText(formatter.format(tvProgram.getStartTime()));
			}
			TextView textViewSingleTVProgramLongDescription = (TextView)findViewById(R.id.SingleTVProgramTextLongDescription);
			if (textViewSingleTVProgramLongDescription != null)  {
				textViewSingleTVProgramLongDescription.setText(tvProgram.getLongdescription());
			}
			TextView textViewSingleTVProgramCategory = (TextView)findViewById(R.id.SingleTVProgramTextCategory);
			if (textViewSingleTVProgramCategory != null)  {
				// Same comma join as the movie screen but with ", " separators: category "News",
				// no rating and duration 30 give "News, 30 min".
				String category = "";
				boolean comma = false;
				if (tvProgram.getCategory() != null && !"".equals(tvProgram.getCategory())){
					category += tvProgram.getCategory();
					comma = true;
				}
				if (tvProgram.getRating() != null && !"".equals(tvProgram.getRating())) {
					if (comma)
						category += ", ";
					category += tvProgram.getRating();
					comma = true;
				}
				if (tvProgram.getDuration() > 0) {
					if (comma) {
						category += ", ";
					}							
					category += tvProgram.getDuration() + " min";
				}
				textViewSingleTVProgramCategory.setText(category);
			}

			Button followButton = (Button)findViewById(R.id.SingleTVProgramButtonFollow);
			// The label reflects the status read above, and followClicked keeps it in step
			// afterwards.
			followButton.setText(tvProgram.isFollowed() ? "Unfollow" : "Follow");
			
		}
		catch (Exception e)
		{
			Log.e("",e.toString());
			e.printStackTrace();
		}
		finally {
			// Each close has its own catch because either may be null: on the extras path the
			// cursor is never opened, and db is null if the helper constructor threw.
			try {db.close();} catch (Exception e) {}
			try {cursor.close();} catch (Exception e) {}
		}

	}
	
    public void reminderClicked(View view) {
		// Without a start time there is nothing to schedule, so the tap is ignored.
		if (tvProgram.getStartTime() == null) {
			return;
		}
		// ACTION_EDIT with the calendar event item type asks a calendar app to open a prefilled
		// event editor; beginTime and endTime are epoch milliseconds.
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        // The title embeds the start time's Date.toString() form, then a newline and the
        // description.
        calIntent.putExtra("title", "brisaVia Notification: " + tvProgram.getStartTime() + "\n" + tvProgram.getDescription());
        calIntent.putExtra("description", tvProgram.getLongdescription()); 
		calIntent.putExtra("beginTime", tvProgram.getStartTime().getTime());
		calIntent.putExtra("endTime", tvProgram.getEndTime().getTime());

        startActivity(calIntent); 
    }   
    
    public void followClicked(View view) {
    			
		// A writable handle is needed because the toggle inserts or deletes a followed row keyed
		// by the description.
		TVProgramsHelper db = new TVProgramsHelper(this);
		SQLiteDatabase sql_db = db.getWritableDatabase();

		Button followButton = (Button)findViewById(R.id.SingleTVProgramButtonFollow);
		// The in-memory flag flips only after the database call, so it mirrors the last action
		// taken on this screen.
		if (tvProgram.isFollowed()) {
			db.deleteFollowedTvProgram(sql_db, tvProgram.getDescription());
			tvProgram.setFollowed(false);
		}
		else {
			db.insertFollowedTvProgram(sql_db, tvProgram.getDescription());
			tvProgram.setFollowed(true);
		}
		followButton.setText(tvProgram.isFollowed() ? "Unfollow" : "Follow");
		db.close();
		sql_db.close();
    }   

    
    public void sendToFriend(View view) {
		// Guarded like reminderClicked, because the message formats the start time.
		if (tvProgram.getStartTime() == null) {
			return;
		}
    	DateFormat formatter = new SimpleDateFormat("E MMM dd hh.mm a");
		String shareMessage = "Check out " + tvProgram.getDescription() 
				+ " on channel " + tvProgram.getChannel().getChannelName() + " on "
				+ formatter.format(tvProgram.getStartTime());
		Intent detailIntent = new Intent(this, ShareActivity.class);
		detailIntent.putExtra("SHARE_MESSAGE", shareMessage);
		startActivity(detailIntent); 
    }   

    
}
