/*
 * Builds one list row per channel for the TV guide grid. Each row shows the channel logo and a
 * horizontally paged gallery of that channel's time periods, which is backed by a
 * TVProgramsPeriodAdapter. The adapter keeps one gallery slot per channel, and every row's gallery
 * receives the same slot list. currentPage is written by TVProgramsPeriodAdapter when a period is
 * selected and read back here. Rows rendered later therefore open on the same period as the row
 * the user last scrolled. Tapping a logo opens that channel's programme list for the selected
 * date.
 */
package com.obrolix.brisavia.au.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.activities.SingleChannelTVProgramsActivity;
import com.obrolix.brisavia.au.activities.TVGuideActivity;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.ui.ChannelsIcons;
import com.obrolix.brisavia.au.ui.CollaborativeGallery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelsAdapter extends ArrayAdapter<Channel>
{

	/**
	 * Holds one gallery per channel position; the list's length always equals the channel count
	 * given to the constructor.
	 */
	private final List<CollaborativeGallery> slots = new ArrayList<CollaborativeGallery>();

	/**
	 * Fixed page index applied to every newly rendered row's gallery; it starts at the first
	 * period.
	 */
	final ChannelsIcons channelsIcons = new ChannelsIcons();

	private int currentPage = 0;
	
	private Activity activity = null;
	
	private Date currentSelectedDate;
	
	public ChannelsAdapter(
			final Context context, 
			final int textViewResourceId, 
			final List<Channel> channels, 
			final ListView tvGuide, 
			final Activity activity, 
			final Date currentSelectedDate)
	{
		super(context, textViewResourceId, channels);
		this.activity = activity;
		this.currentSelectedDate = currentSelectedDate;
		/*
		 * Add slots.
		 */
		for (int i = 0; i < channels.size(); i++){
			// Placeholder galleries fill every index up front, so slots.set(position, ...) in
			// getView has an entry to replace; without them set would throw
			// IndexOutOfBoundsException.
			slots.add(new CollaborativeGallery(context));
		}
		
	}

	/**
	 * Get the current page related to each
	 * activity
	 * 
	 */
	public int getCurrentPage() {
	
		return currentPage;
	}

	/**
	 * Set current page
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * This method will render the cell
	 * 
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		/*
		 * Retrieve channel.
		 */
		Channel channel = getItem(position);
		
		/*
		 * Get cell layout inflater.
		 */
		LayoutInflater vi = 
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new cell is inflated on every call, so each row gets its own gallery and period
		// adapter.
		LinearLayout v = 
			(LinearLayout) vi.inflate(R.layout.tv_guide_single_period_gallery_cell, null);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		/*
		 * Draw the channel name/logo.
		 */
		ImageView channelLogo = (ImageView)v.findViewById(R.id.channelFriendlyName);
		
		/*
		 * Build icon.
		 */
		ChannelsIcons channelsIcons = new ChannelsIcons();
		// displayChannelIcon receives the Context, the channel and the target ImageView, and sets
		// the logo image from them.
		channelsIcons.displayChannelIcon(getContext(), channel, channelLogo);
		
		/*
		 * Keep reference for channel id.
		 */
		final String channelID = channel.getChannelID();
		
		/*
		 * Add channel logo click listener.
		 */
		channelLogo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent detailIntent = new Intent(getContext(), SingleChannelTVProgramsActivity.class);			
				detailIntent.putExtra("ChannelID", channelID);

				 // The date travels as eight digits: a four-digit year, then a two-digit month and
				 // a two-digit day.
				 DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				 detailIntent.putExtra("DATE", formatter.format(currentSelectedDate));				
				
		         getContext().startActivity(detailIntent);
		         
		         // The static flag shared with TVGuideActivity is raised after the detail screen
		         // is launched.
		         TVGuideActivity.COMING_FROM_CHANNEL_OR_TVPROGRAM = true;
			}
		});

		/*
		 * Inflate the TV programs.
		 */
		CollaborativeGallery collGalary = 
			(CollaborativeGallery)v.findViewById(R.id.galz);
		
		/*
		 * Add created gallery.
		 */
		slots.set(position, collGalary);
		// Every gallery is handed the same slots list, in which the current row's entry has just
		// been swapped for the gallery inflated here.
		collGalary.setGalleries(slots);

		/*
		 * TV programs period adapter.
		 */
		TVProgramsPeriodAdapter tvPeriodAdapter = 
			new TVProgramsPeriodAdapter(getContext(), R.layout.tvguide, channel.getTVPeriods(), this, 
					activity, collGalary, this.currentSelectedDate);
		
		collGalary.setAdapter(tvPeriodAdapter);
		// Scrolls the new row to the period last selected in any row, so all rows stay aligned on
		// one time slot.
		collGalary.setSelection(getCurrentPage());
		
		return v;
	}
	
}
