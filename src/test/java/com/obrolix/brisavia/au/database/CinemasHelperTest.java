/*
 * Builds a Robolectric SQLite database through CinemasHelper and inserts four cinemas and four
 * sessions. It then checks which cinema IDs the helper lists for today and for tomorrow, and how
 * many cinemas count as enabled. The two factories build the smallest cinema and session the
 * helper accepts. ids walks the returned cursor by position and closes it.
 */
package com.obrolix.brisavia.au.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCinemaSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cinemas In cinemas today lists: enabled ones with sessions on the day, in the chosen order. */
@RunWith(RobolectricTestRunner.class)
public class CinemasHelperTest {

	private static Cinema cinema(int id, boolean enabled) {
		Cinema cinema = new Cinema();
		cinema.setCinemaID(id);
		cinema.setCinemaName("C" + id);
		cinema.setEnabled(enabled);
		return cinema;
	}

	private static MovieCinemaSession session(int cinemaID, Date day) {
		// Every session is for movie 201 at the single time 1030, so only the cinema and the day
		// vary.
		return new MovieCinemaSession().setMovie(new Movie().setMovieID(201)).setCinema(new Cinema().setCinemaID(cinemaID)).setDate(day).setTimes("1030");
	}

	@Test
	public void listsEnabledCinemasWithSessionsOnTheDay() {
		Date today = new Date();
		// This date is 24 hours after today, so the helper must treat it as a separate day.
		Date tomorrow = new Date(today.getTime() + 24 * 3600 * 1000L);
		CinemasHelper helper = new CinemasHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Cinemas go in as 104, 101, 102, 103, so sorting by ID would put 101 first, and the
		// expected 104, 101 rules that out.
		helper.insertCinemas(db, Arrays.asList(cinema(104, true), cinema(101, true), cinema(102, false), cinema(103, true)));
		helper.insertMovieSessions(db, Arrays.asList(session(101, today), session(102, today), session(103, tomorrow), session(104, today)));

		// For today, 104 and 101 are enabled and have sessions. 102 has a session but is disabled,
		// and 103's session is tomorrow.
		assertEquals(Arrays.asList(104, 101), ids(helper.getAllEnabledAndHaveSessionsCinemas(db, today)));
		// Tomorrow only 103 has a session, and it is enabled.
		assertEquals(Arrays.asList(103), ids(helper.getAllEnabledAndHaveSessionsCinemas(db, tomorrow)));
		// Three cinemas are enabled, and this count ignores whether they have sessions.
		assertEquals(3, helper.getEnabeledCinemasCount(db));
		db.close();
	}

	private static List<Integer> ids(CinemasHelper.CinemasCursor cursor) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ids.add(cursor.getColCinemaID());
		}
		cursor.close();
		return ids;
	}
}
