/*
 * Lets the user drag cinemas into a new order and switch each one on or off, with buttons to
 * enable or disable all of them. Two separate reads of all cinemas give a working list and an
 * untouched reference list; the adapter, checkboxes and drags edit the working list in place. The
 * done handler renumbers orders from list position, compares each cinema with its reference entry,
 * and synchronizes the order only on a difference. In every case it then records in shared
 * preferences that cinemas were sorted, while cancel closes without saving or setting that flag.
 */
package com.obrolix.brisavia.au.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.ui.DraggableListViewFromIcon;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.util.ArrayList;
import java.util.List;

public class CinemasSettingsActivity extends Activity
{
	AdView adView;
	AdRequest adRequest;

	private DraggableListViewFromIcon cinemasListView;
	private CinemasSettingsAdapter adapter;
	private List<Cinema> cinemas = new ArrayList<Cinema>();
	// reference cinemas list
	private List<Cinema> cinemasReferenceList = new ArrayList<Cinema>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ================ LAYOUT ASSIGNMENT
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar

		setContentView(R.layout.cinemas_settings_screen);

		// <<<<<<<<<<<<<<<<<< ADS RELATED >>>>>>>>>>>>>>>>>>>>>>>>>
		adView = (AdView) findViewById(R.id.admob_layout);
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);
		// <<<<<<<<<<<<<<<<<< ADS RELATED >>>>>>>>>>>>>>>>>>>>>>>>>

		cinemas = getCinemas();
		// A second call builds new Cinema objects, so this copy keeps the database values while
		// the working list is edited.
		cinemasReferenceList = getCinemas();

		cinemasListView = (DraggableListViewFromIcon) findViewById(R.id.cinemasSettingsListView);
		cinemasListView.setDropListener(mDropListener);

		adapter = new CinemasSettingsAdapter(this, R.layout.cinemas_settings_cell, cinemas);
		cinemasListView.setAdapter(adapter);
	}

	private List<Cinema> getCinemas()
	{
		CinemasHelper db = null;
		SQLiteDatabase brisaviaDB = null;
		CinemasHelper.CinemasCursor mCursor = null;
		List<Cinema> cinemas = new ArrayList<Cinema>();

		try
		{
			db = new CinemasHelper(this);
			brisaviaDB = db.getReadableDatabase();

			// get stuff from database
			mCursor = db.getAllCinemas(brisaviaDB);

			// A throw anywhere in the loop is logged and the rows read so far are returned. The
			// current flag is stored as text, so only the exact string true sets it, and a null
			// value throws and ends the read at that row.
			for (int i = 0; i < mCursor.getCount(); i++)
			{
				mCursor.moveToPosition(i);

				Cinema cinema = new Cinema();

				cinema.setCinemaID(mCursor.getColCinemaID());
				cinema.setCinemaName(mCursor.getColCinemaName());
				cinema.setCinemaOwner(mCursor.getColCinemaOwner());
				cinema.setCurrent(mCursor.getColCinemaCurrent().equals("true"));
				cinema.setAreaCode(mCursor.getColCinemaAreaCode());
				cinema.setPhoneNumber(mCursor.getColCinemaPhone());
				cinema.setPostCode(mCursor.getColCinemaPostCode());
				cinema.setStateCode(mCursor.getColCinemaStateCode());
				cinema.setStreetAddress(mCursor.getColCinemaStreetAddress());
				cinema.setSuburb(mCursor.getColCinemaSuburb());

				cinema.setCinemaOrder(mCursor.getColCinemaOrder());
				cinema.setEnabled(mCursor.getColCinemaIsEnabeled());

				cinemas.add(cinema);
			}

		} catch (Exception e)
		{
			Log.e("", e.toString());
		} finally
		{
			// Each close is wrapped separately, so one failing, or a null left by an early throw,
			// does not skip the other.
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
		return cinemas;
	}

	// =================================================================================
	// ============================= LAYOUT CLASS ======================================
	// =================================================================================
	private class CinemasSettingsAdapter extends ArrayAdapter<Cinema>
	{

		public CinemasSettingsAdapter(Context context, int textViewResourceId, List<Cinema> cinemas)
		{
			super(context, textViewResourceId, cinemas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final Cinema cinema = getItem(position);

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout main = (LinearLayout) vi.inflate(R.layout.cinemas_settings_cell, null);

			// ================ CINEMA NAME
			TextView cinemaName = (TextView) main.findViewById(R.id.cinemasSettingsCellTextView);
			cinemaName.setText(cinema.getCinemaName());

			// ================ CINEMA ENABELED CHECKBOX
			CheckBox isCinemaEnabled = (CheckBox) main.findViewById(R.id.cinemasSettingsCellCheckBox);
			// The checked state is applied before the listener is attached, so restoring it does
			// not write back to the cinema.
			isCinemaEnabled.setChecked(cinema.isEnabled());
			// keep the cinema's enabled state in sync with the checkbox
			isCinemaEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					cinema.setEnabled(isChecked);
				}
			});

			return main;
		}
	}

	private DraggableListViewFromIcon.DropListener mDropListener = new DraggableListViewFromIcon.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// The item is fetched before removal, and to then indexes the shortened list. Example:
			// moving from 1 to 0 on [A,B,C] removes B to give [A,C], then inserts at 0 for
			// [B,A,C].
			Cinema cinema = adapter.getItem(from);

			// This is saved before the adapter is swapped, so the list can be scrolled back to the
			// same spot.
			int positionToGoToAfterDragAndDrop = cinemasListView.getFirstVisiblePosition();

			cinemas.remove(from);
			cinemas.add(to, cinema);
			Log.e("", "Removing " + cinema + " from position # " + from + " and adding in" + to);
			// rebuild the adapter with the reordered list
			adapter = new CinemasSettingsAdapter(CinemasSettingsActivity.this, R.layout.channels_settings_cell, cinemas);
			cinemasListView.setAdapter(adapter);

			// re-apply the selection after re-placing
			cinemasListView.setSelection(positionToGoToAfterDragAndDrop);
		}
	};

	/**
	 * Flags are changed on the model objects first, then a new adapter is set so that every row's
	 * checkbox is redrawn from them.
	 */
	public void selectAllClicked(View view)
	{
		for (Cinema cinema : cinemas)
		{
			cinema.setEnabled(true);
		}

		// reset the adapter
		adapter = new CinemasSettingsAdapter(this, R.layout.channels_settings_cell, cinemas);
		cinemasListView.setAdapter(adapter);
	}

	public void deselectAllClicked(View view)
	{
		for (Cinema cinema : cinemas)
		{
			cinema.setEnabled(false);
		}

		// reset the adapter
		adapter = new CinemasSettingsAdapter(this, R.layout.channels_settings_cell, cinemas);
		cinemasListView.setAdapter(adapter);
	}

	public void cancelButtonClicked(View view)
	{
		finish();
	}

	// checks if a synch is necessary or not...
	private boolean haveCinemasBeenChanged()
	{
		// Returns true at the first index where equals finds a cinema that differs from its
		// reference entry; an empty list returns false. The reference is read by index, which
		// relies on both lists coming from the same query and on drops only reordering.
		boolean result = false;
		int location = 0;

		// check if orders have changed or not with a synch is needed!
		for (Cinema cinema : cinemas)
		{
			if (cinema.equals(cinemasReferenceList.get(location)) == false)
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
		// just sort out the orders again
		int cinemaOrder = 0;
		// Orders become 0,1,2,... by list position before the comparison, so a cinema dragged from
		// third place to first now has order 0.
		for (Cinema cinema : cinemas)
		{
			cinema.setCinemaOrder(cinemaOrder);
			cinemaOrder++;
		}

		if (this.haveCinemasBeenChanged())
		{
			Log.e("doneButtonClicked", " CINEMAS CHANGED ------ REQUIRES SYNCHRONIZATION...");
			MovieGuideSynchronize.synchCinemasOrder(this, cinemas);
		} else
			Log.d("doneButtonClicked", " No Changes made to the cinemas list!");

		// mark the cinemas as sorted
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// This is written whether or not anything changed, and commit writes it synchronously
		// before the screen closes.
		pref.edit().putString("CINEMAS_SORTED", "true").commit();

		finish();
	}
}
