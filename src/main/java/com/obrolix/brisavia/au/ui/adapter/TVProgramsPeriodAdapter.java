/*
 * Supplies the period cells of one channel's gallery, laying out each period's programmes as
 * buttons that share the cell width equally. Tapping a button opens SingleTVProgramActivity,
 * passing either the programme's ID or its full details. The adapter is also the gallery's
 * selection listener. On each selection it stores the page on the parent ChannelsAdapter, shows
 * the period's time range, and writes a "TV Guide" header with the weekday and an ordinal day
 * suffix.
 */
package com.obrolix.brisavia.au.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.activities.SingleTVProgramActivity;
import com.obrolix.brisavia.au.activities.TVGuideActivity;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.model.TVProgramsPeriodHolder;
import com.obrolix.brisavia.au.ui.CollaborativeGallery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TVProgramsPeriodAdapter extends 
				ArrayAdapter<TVProgramsPeriodHolder>  
				implements AdapterView.OnItemSelectedListener{

	private ChannelsAdapter parentChannelsAdapter;

	private Activity activity = null;
	
	private Date selectedDate;
	
	public TVProgramsPeriodAdapter(final Context context, 
			final int textViewResourceId, 
			final List<TVProgramsPeriodHolder> tvperiods, 
			final ChannelsAdapter currentChannelsAdapter, 
			final Activity activity, 
			final CollaborativeGallery rawCollaborativeGallery,
			final Date selectedDate)
	{
		// Besides keeping its references, the constructor registers this adapter as the gallery's
		// item-selected listener, replacing any listener the gallery already had.
		super(context, textViewResourceId, tvperiods );
		this.parentChannelsAdapter = currentChannelsAdapter;
		this.activity = activity;
		
		/*
		 * Reset on selection listener.
		 */
		rawCollaborativeGallery.setOnItemSelectedListener(this);
		
		this.selectedDate = selectedDate;
	}

	/**
	 * This method will render the cell
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	
		/*
		 * Retrieve tv program period.
		 */
		TVProgramsPeriodHolder tvPeriod = this.getItem(position);
		
		/*
		 * Get cell layout inflater.
		 */
		LayoutInflater vi = 
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/*
		 * Get the TV guide cell
		 */
		LinearLayout main = 
			(LinearLayout) vi.inflate(R.layout.tvguide, null);
		
		/*
		 * Set layout params.
		 */
		main.setPadding(2, 2, 2, 2);
		
		/*
		 * Set the dynamic views
		 */
		main.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, 
				Gallery.LayoutParams.FILL_PARENT));
		
		/*
		 * calculate the weight percentage for each tvProgram.
		 */
		float tvProgramWidth = 1;
		
		// Each programme gets an equal share of the cell, so four programmes get weight 0.25 each;
		// with no programmes the width stays 1, but no buttons are added.
		if ( tvPeriod.getTVPrograms().size() > 0 ){
			tvProgramWidth = 1/(float)(tvPeriod.getTVPrograms().size());
		}
		
		/*
		 * Add TV programs to the period
		 */
		for (TVProgram tvp : tvPeriod.getTVPrograms()){
			addShow(getContext(), main, tvp, tvProgramWidth, position);
		}
		
		return main;
		
	}
	
	private void addShow(
			final Context context, 
			LinearLayout parent, 
			final TVProgram tvProgram, 
			final float weight,
			final int position)
	{
		
		// One button per programme, holding the programme in its click listener.
		Button tv = new Button(context);
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// The flag shared with TVGuideActivity is raised before the detail screen starts.
				TVGuideActivity.COMING_FROM_CHANNEL_OR_TVPROGRAM = true;
				
				Intent detailIntent = 
					new Intent(getContext(), SingleTVProgramActivity.class);
				
				/*
				 * Without an id, pass the program details directly.
				 */
				if ( tvProgram.getId() == 0 ){
			
					// An ID of 0 means the detail screen cannot look the programme up, so every
					// field is sent as an extra, with times as "yyyy-MM-dd HH:mm"; any other ID is
					// sent alone as TV_PROGRAM_ID.
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					detailIntent.putExtra("TV_PROGRAM_DESCRIPTION", tvProgram.getDescription());
					detailIntent.putExtra("TV_PROGRAM_LONG_DESCRIPTION", tvProgram.getLongdescription());
					detailIntent.putExtra("TV_PROGRAM_DURATION", tvProgram.getDuration());
					detailIntent.putExtra("TV_PROGRAM_START_TIME", formatter.format(tvProgram.getStartTime()));
					detailIntent.putExtra("TV_PROGRAM_END_TIME", formatter.format(tvProgram.getEndTime()));
					detailIntent.putExtra("TV_PROGRAM_PERIOD", tvProgram.getPeriod());
					detailIntent.putExtra("TV_PROGRAM_RATING", tvProgram.getRating());
					detailIntent.putExtra("TV_PROGRAM_CATEGORY",tvProgram.getCategory());
					detailIntent.putExtra("TV_PROGRAM_CHANNEL_ID", tvProgram.getChannel().getChannelID());				
					
				}
				else{
					detailIntent.putExtra("TV_PROGRAM_ID", tvProgram.getId());
				}
				
		         getContext().startActivity(detailIntent);
		         
			}
			
		});
		
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		
		// A zero base width lets the weight alone decide each button's share of the row.
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		
		/*
		 * Set weight.
		 */
		params.weight = weight;
		
		/*
		 * Set text view border.
		 */
		tv.setPadding(3, 0, 3, 0);
		// Two-pixel side margins keep adjacent programme buttons visibly separated.
		params.leftMargin = 2;
		params.rightMargin = 2;
		tv.setLayoutParams(params);
		
		/*
		 * Set text.
		 */
		tv.setText(tvProgram.getDescription());

		/*
		 * Calculate text size.
		 */
		float textSize = 6;
		// Narrower buttons get smaller text: one programme gives 6 + 10 × 1 = 16, and four give 6
		// + 10 × 0.25 = 8.5, in scaled pixels.
		textSize = textSize + 10 * weight;
		tv.setTextSize(textSize);
		
		/*
		 * Set background image.
		 */
		tv.setBackgroundResource(R.drawable.roundborder);		
		
		/*
		 * Add button to the layout.
		 */
		parent.addView(tv);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Stores the selected period so ChannelsAdapter opens rows it renders later on the same
		// page.
		parentChannelsAdapter.setCurrentPage(position);
		
		/*
		 * Retrieve TV program period.
		 */
		TVProgramsPeriodHolder tvPeriod = this.getItem(position);
		
		/*
		 * Change time title.
		 */
		TextView periodTime = 
			(TextView)activity.findViewById(R.id.tvGuideTimeText);

		DateFormat formatter = new SimpleDateFormat("hh.mm a");
		// Shows the period's range as 12-hour times, for example "06.00 PM - 06.30 PM".
		periodTime.setText(formatter.format(tvPeriod.getStarTime()) 
				+ " - " + formatter.format(tvPeriod.getEndTime() ) );
		
		/*
		 * Reset time title click listener.
		 */
		periodTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Tapping the time title opens the activity's dialog registered under
				// SHOW_TIME_DIALOG.
				activity.showDialog(TVGuideActivity.SHOW_TIME_DIALOG);
			}
		});

		/*
		 * Change header title.
		 */
		TextView tvGuideHeader = 
			(TextView)activity.findViewById(R.id.tvGuideHeaderText);

        Calendar c = GregorianCalendar.getInstance();
        c.setTime(selectedDate);
		
        Integer dom = c.get(Calendar.DAY_OF_MONTH);
        
		String suffix;
        
        // Picks the English ordinal suffix for the day of the month; 11, 12 and 13 fall through to
        // "th", while 22 gets "nd".
        switch (dom) {
        case 1:
        case 21:
        case 31:
            suffix = "st";
            break;
        case 2:
        case 22:
            suffix = "nd";
            break;
        case 3:
        case 23:
            suffix = "rd";
            break;
        default:
            suffix = "th";
            break;
        }		
		
		// The pattern gives the full weekday name and a two-digit day, so the header reads like
		// "TV Guide Tuesday 02nd".
		SimpleDateFormat sdf = new SimpleDateFormat("EEEEE dd");
	
		tvGuideHeader.setText("TV Guide " + sdf.format(selectedDate) + suffix);
		
	}

	
	
	/**
	 * Losing the selection leaves the titles and the stored page unchanged.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
