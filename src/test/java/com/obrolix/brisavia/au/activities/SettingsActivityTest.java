/*
 * Drives the settings screen's city picker through Robolectric and checks what a change of city
 * does to stored state. The test first fills both databases and the synch-time preferences for one
 * city through the two synchronizers. It then picks the same city, which must leave everything in
 * place, and then a different city while offline, which must wipe the rows and synch keys, reset
 * the feed-modified stamps and raise the guide's reload flag. Each pick goes through chooseCity,
 * and rows counts the rows in five tables.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another city clears the old city's synch info and movie data, saves the new city, flags a reload. */
public class SettingsActivityTest extends AppTestBase {

	@Test
	public void anotherCityClearsTheOldCitysData() {
		setCity("SYD", "NSW");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, tvDay());
		MovieGuideSynchronize.synchMoviesAndCinemas(app, new Date());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// Stamps the three feed-modified keys and the cinema sort flag so the later asserts can
		// tell a reset, where the stamps become invaliddate, from a removal, where the sort flag
		// is gone.
		pref.edit().putString("COMING_SOON_LAST_MODIFIED", "20261209").putString("NEW_RELEASES_MODIFIED", "20261209")
				.putString("TOP_10_LAST_MODIFIED", "20261209").putString("CINEMAS_SORTED", "true").commit();
		// The TV key ends with the guide day as ddMMyyyy. The movie keys use the region code, once
		// bare and once followed by today as yyMMdd. All three must survive the same-city pick and
		// vanish after the change.
		String[] synchKeys = { "TVG_D_LAST_SYNCHSYD" + format("ddMMyyyy", tvDay()), "MOVIES_D_LAST_SYNCHNSW",
				"MOVIES_D_LAST_SYNCHNSW" + format("yyMMdd", new Date()) };
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		chooseCity(settings, 0); // Sydney again: nothing to clear
		for (String key : synchKeys)
			assertNotNull(key, pref.getString(key, null));
		// Non-zero counts in every table confirm that the same-city pick kept the synchronized
		// rows.
		assertEquals("3 channels, 14 programmes, 3 cinemas, 4 movies, 6 sessions", rows());
		assertFalse(TVGuideActivity.NEEDS_DATA_RELOAD);

		// started again offline: the feeds' meta can't be had
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		MovieGuideSynchronize.MOVIE_FEEDS_FILES_STATE.clear();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chooseCity(settings, 3); // Adelaide
		// Dialog item 3 maps to city ADE in region SA, and the pick rewrites both preferences.
		assertEquals("ADE", pref.getString("TVGUIDE_CITY", null));
		assertEquals("SA", pref.getString("TVGUIDE_REGION", null));
		assertTrue(TVGuideActivity.NEEDS_DATA_RELOAD);
		for (String key : synchKeys)
			assertNull(key, pref.getString(key, null));
		assertEquals("0 channels, 0 programmes, 0 cinemas, 0 movies, 0 sessions", rows());
		for (String key : new String[] { "COMING_SOON_LAST_MODIFIED", "NEW_RELEASES_MODIFIED", "TOP_10_LAST_MODIFIED" })
			assertEquals("invaliddate", pref.getString(key, null));
		assertNull(pref.getString("CINEMAS_SORTED", null));
	}

	/**
	 * Opens the city dialog from the location button, clicks the item at the given index and
	 * settles pending work, so callers see the effects of the pick.
	 */
	private void chooseCity(SettingsActivity settings, int city) {
		settings.findViewById(R.id.settingsLocationButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(city);
		settle();
	}

	/**
	 * Builds one string of row counts from the TV and cinema databases, so a single assertEquals
	 * compares all five tables; an empty table reads 0.
	 */
	private String rows() {
		SQLiteDatabase tv = new TVProgramsHelper(app).getReadableDatabase();
		SQLiteDatabase movies = new CinemasHelper(app).getReadableDatabase();
		return DatabaseUtils.queryNumEntries(tv, "CHANNELS") + " channels, " + DatabaseUtils.queryNumEntries(tv, "TVPROGRAMS")
				+ " programmes, " + DatabaseUtils.queryNumEntries(movies, "Cinemas")
				+ " cinemas, " + DatabaseUtils.queryNumEntries(movies, "Movies") + " movies, "
				+ DatabaseUtils.queryNumEntries(movies, "Movie_Cinema_Sessions") + " sessions";
	}
}
