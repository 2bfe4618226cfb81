/*
 * Lets the user drag channels into a new order and switch each one on or off, then saves only if
 * something differs from what was loaded. On open, the channels that have shows are read twice:
 * one copy backs the list and takes every edit, and the other stays untouched as the reference.
 * Checkbox and drop listeners change the working list in place. The done handler renumbers orders,
 * compares the lists, and on a difference synchronizes and flags the guide for a reload.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.ui.ChannelsIcons;
import com.obrolix.brisavia.au.ui.DraggableListViewFromIcon;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.util.ArrayList;
import java.util.List;

public class ChannelsSettingsActivity extends Activity
{
	AdView adView;
	AdRequest adRequest;

	private DraggableListViewFromIcon channelsListView;
	private ChannelsSettingsAdapter adapter;
	/**
	 * This is the working list. The adapter is built over this same list, so the Channel objects
	 * changed by checkboxes and drags are the ones the done handler saves.
	 */
	private List<Channel> channels = new ArrayList<Channel>();

	// this is the list kept just to compare if a re-synch is needed or not!
	private List<Channel> channelsReferenceList = new ArrayList<Channel>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ================ LAYOUT ASSIGNMENT
		setContentView(R.layout.channels_settings_screen);

		// <<<<<<<<<<<<<<<<<< ADS RELATED >>>>>>>>>>>>>>>>>>>>>>>>>
		adView = (AdView) findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);
		// <<<<<<<<<<<<<<<<<< ADS RELATED >>>>>>>>>>>>>>>>>>>>>>>>>

		channels = getChannels();
		// A second call builds fresh Channel objects, so edits to the working list never reach
		// this reference copy.
		channelsReferenceList = getChannels();

		channelsListView = (DraggableListViewFromIcon) findViewById(R.id.channelsSettingsListView);
		channelsListView.setDropListener(mDropListener);

		adapter = new ChannelsSettingsAdapter(this, R.layout.channels_settings_cell, channels);
		channelsListView.setAdapter(adapter);
	}

	private List<Channel> getChannels()
	{
		TVProgramsHelper db = null;
		TVProgramsHelper.ChannelsCursor mCursor = null;
		List<Channel> channels = new ArrayList<Channel>();

		try
		{
			db = new TVProgramsHelper(this);

			// get only those channels that have TV shows
			mCursor = db.getAllChannelsHavingTVShows();

			// Each row becomes a new Channel. If any call throws, the catch logs it and the method
			// returns the rows read so far, possibly none.
			for (int i = 0; i < mCursor.getCount(); i++)
			{
				mCursor.moveToPosition(i);

				Channel channel = new Channel();
				channel.setChannelID(mCursor.getColChannelID());
				channel.setChannelName(mCursor.getColChannelName());
				channel.setLogoPath(mCursor.getColChannelLogo());
				channel.setChannelOrder(mCursor.getColChannelOrder());
				channel.setEnabled(mCursor.getColChannelIsEnabeled());

				channels.add(channel);
			}

		} catch (Exception e)
		{
			Log.e("", e.toString());
		} finally
		{
			// Each close has its own try, so a failure in one still lets the other run. This
			// includes a null helper or cursor left when setup threw early.
			try
			{
				db.close();
			} catch (Exception e)
			{
			}
			try
			{
				mCursor.close();
			} catch (Exception e)
			{
			}
		}
		return channels;
	}

	// =================================================================================
	// ============================= LAYOUT CLASS ======================================
	// =================================================================================
	private class ChannelsSettingsAdapter extends ArrayAdapter<Channel>
	{

		public ChannelsSettingsAdapter(Context context, int textViewResourceId, List<Channel> channels)
		{
			super(context, textViewResourceId, channels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// getItem returns the object held in the backing list, so the checkbox listener below
			// changes the channel in place.
			final Channel channel = getItem(position);

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout main = (LinearLayout) vi.inflate(R.layout.channels_settings_cell, null);

			// ================ CHANNEL NAME
			TextView channelName = (TextView) main.findViewById(R.id.channelsSettingsCellTextView);
			channelName.setText(channel.getChannelName());

			// ================ CHANNEL ENABELED CHECKBOX
			CheckBox isChannelEnabled = (CheckBox) main.findViewById(R.id.channelsSettingsCellCheckBox);
			// The checked state is set before the listener is attached, so restoring it does not
			// fire the listener.
			isChannelEnabled.setChecked(channel.isEnabled());
			// keep the channel's enabled state in sync with the checkbox
			isChannelEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					channel.setEnabled(isChecked);
				}
			});

			// ================ CHANNEL ICON
			ImageView channelLogo = (ImageView) main.findViewById(R.id.channelsSettingsCellImageView);
			new ChannelsIcons().displayChannelIcon(ChannelsSettingsActivity.this, channel, channelLogo);

			return main;
		}
	}

	private DraggableListViewFromIcon.DropListener mDropListener = new DraggableListViewFromIcon.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// The item is read before removal, and add then treats to as an index into the
			// shortened list. Example: from 0 to 2 on [A,B,C] removes A to give [B,C], then
			// inserts at 2 for [B,C,A].
			Channel channel = adapter.getItem(from);

			// This is captured before the adapter is replaced, so the list can be scrolled back to
			// the same place afterwards.
			int positionToGoToAfterDragAndDrop = channelsListView.getFirstVisiblePosition();

			channels.remove(from);
			channels.add(to, channel);
			Log.e("", "Removing " + channel + " from position # " + from + " and adding in" + to);
			// rebuild the adapter with the reordered list
			adapter = new ChannelsSettingsAdapter(ChannelsSettingsActivity.this, R.layout.channels_settings_cell, channels);
			channelsListView.setAdapter(adapter);

			// re-apply the selection after re-placing
			channelsListView.setSelection(positionToGoToAfterDragAndDrop);
		}
	};

	public void cancelButtonClicked(View view)
	{
		finish();
	}

	// checks if a synch is necessary or not...
	private boolean haveChannelsBeenChanged()
	{
		// Walks both lists in step and returns true at the first index where equalsBasedOnOrder
		// reports a mismatch; an empty list gives false. The reference is read by index, which
		// relies on both lists coming from the same query and on drops only reordering.
		boolean result = false;
		int location = 0;

		// check if orders have changed or not with a synch is needed!
		for (Channel channel : channels)
		{
			if (channel.equalsBasedOnOrder(channelsReferenceList.get(location)) == false)
			{
				result = true;
				break;
			}
			location++;
		}

		return result;
	}

	public void doneButtonClicked(View view)
	{
		// Orders are rewritten as 0,1,2,... from list position before the comparison, so moves
		// show up in the values checked. For example, a channel dragged from third place to the
		// top now gets order 0.
		int channelOrder = 0;
		// just sort out the orders again
		for (Channel channel : channels)
		{
			channel.setChannelOrder(channelOrder);
			channelOrder++;
		}

		// check if a resync is needed!
		if (this.haveChannelsBeenChanged())
		{
			TVGuideSynchronize.synchChannelsAndMaintainOrders(this, channels);
			// flag the TV guide for a data reload
			TVGuideActivity.NEEDS_DATA_RELOAD = true;
		} else
			Log.d("doneButtonClicked", " No Changes made to the channels list!");

		finish();
	}
}
