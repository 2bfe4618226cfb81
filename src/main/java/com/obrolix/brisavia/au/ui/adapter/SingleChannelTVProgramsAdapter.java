/*
 * Renders one row per programme on a single channel's schedule, showing the programme's
 * description, its start time in 12-hour format and its length in minutes. A fresh cell is
 * inflated for each position and filled from the TVProgram at that index.
 */
package com.obrolix.brisavia.au.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.model.TVProgram;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class SingleChannelTVProgramsAdapter extends ArrayAdapter<TVProgram> {

	
	public SingleChannelTVProgramsAdapter(
			Context context, 
			int textViewResourceId, 
			List<TVProgram> tvPrograms)
	{
		// The list passed in is handed straight to ArrayAdapter, which serves the programmes to
		// getView through getItem.
		super(context, textViewResourceId, tvPrograms);
		
	}

	/**
	 * This method will render the cell
	 * 
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	
		/*
		 * Retrieve tvProgram.
		 */
		TVProgram tvProgram = getItem(position);
		
		/*
		 * Date formatter.
		 */
		DateFormat formatter = new SimpleDateFormat("hh.mm a");
		
		/*
		 * Get cell layout inflater.
		 */
		LayoutInflater vi = 
			(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/*
		 * Get the TV guide cell
		 */
		LinearLayout main = 
			(LinearLayout) vi.inflate(R.layout.single_channel_tvprogram_cell, null);
		
		/*
		 * Set program name
		 */
		TextView tvProgramDescription = 
			(TextView)main.findViewById(R.id.singleChannelTVProgramDescription);
		tvProgramDescription.setText(tvProgram.getDescription());
		
		/*
		 * Set program start time
		 */
		TextView tvProgramTime = 
			(TextView)main.findViewById(R.id.singleChannelTVProgramStartTime);
		// Start times show as two-digit 12-hour clock values with a marker, so 14:05 becomes
		// "02.05 PM".
		tvProgramTime.setText(formatter.format(tvProgram.getStartTime()));
		
		/*
		 * Set program duration
		 */
		TextView tvProgramDuration = 
			(TextView)main.findViewById(R.id.singleChannelTVProgramDuration);
		// The duration is printed as a raw number of minutes, so 30 becomes "30 min".
		tvProgramDuration.setText(tvProgram.getDuration() + " min");
		
		return main;
		
	}

}
