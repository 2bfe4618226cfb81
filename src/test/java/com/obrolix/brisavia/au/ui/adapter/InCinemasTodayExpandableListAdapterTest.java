/*
 * Stores one movie and one session with five times, one of them malformed, through CinemasHelper.
 * It then builds the adapter for a single cinema group, expands that group and inflates the first
 * movie row to read its times text. The movie and its times reach the adapter only through the
 * database on the given day, because the child list passed in holds just null.
 */
package com.obrolix.brisavia.au.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.model.MovieCinemaSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A movie's session times as In cinemas today shows them: 12-hour, comma separated, unreadable ones left out. */
@RunWith(RobolectricTestRunner.class)
public class InCinemasTodayExpandableListAdapterTest {

	@Test
	public void formatsTheSessionTimes() {
		Application app = RuntimeEnvironment.getApplication();
		Date today = new Date();
		Cinema cinema = new Cinema().setCinemaID(101);
		CinemasHelper helper = new CinemasHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertMovie(db, new Movie().setMovieID(201).setMovieName("Clocks"));
		helper.insertMovieSession(db, new MovieCinemaSession().setMovie(new Movie().setMovieID(201)).setCinema(cinema).setDate(today).setTimes("0945,1x,1230,0000,2359"));
		// All writes are finished before the adapter reads the day's sessions.
		db.close();

		// with the layouts and keys InCinemasTodayActivity gives it
		Map<String, Cinema> group = new HashMap<String, Cinema>();
		group.put("NAME", cinema);
		List<List<Map<String, Movie>>> movies = new ArrayList<List<Map<String, Movie>>>();
		movies.add(null);
		InCinemasTodayExpandableListAdapter adapter = new InCinemasTodayExpandableListAdapter(app,
				Collections.singletonList(group), R.layout.in_cinemas_today_cell, android.R.layout.simple_expandable_list_item_1,
				new String[] { "NAME" }, new int[] { android.R.id.text1, android.R.id.text2 }, movies,
				android.R.layout.simple_expandable_list_item_2, android.R.layout.simple_expandable_list_item_2,
				new String[] { "NAME" }, new int[] { android.R.id.text1, android.R.id.text2 }, MovieCategory.loadAllMoviesCategories(), today);
		// The group is expanded before its child view is requested.
		adapter.onGroupExpanded(0);
		TextView times = (TextView) adapter.getChildView(0, 0, true, null, new FrameLayout(app)).findViewById(R.id.inCinemasTodayCellMovieTimes);
		// 0945 becomes 09.45 AM, 1x is dropped, and 1230 becomes 12.30 PM. 0000 becomes 12.00 AM,
		// and 2359 becomes 11.59 PM. Hours keep two digits, and a dot separates hours from
		// minutes.
		assertEquals("09.45 AM, 12.30 PM, 12.00 AM, 11.59 PM", times.getText().toString());
	}
}
