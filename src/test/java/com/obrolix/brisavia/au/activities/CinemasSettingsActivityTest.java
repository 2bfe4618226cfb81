/*
 * Tests the cinema settings screen in the same way as the channels screen. open() runs the movie
 * synchronisation for Sydney so the region's cinemas are stored, then opens the screen from
 * Settings. Done must persist the order and ticks and set the CINEMAS_SORTED preference to "true".
 * Cancel after deselecting all must leave the feed order, all enabled, and no preference. Row
 * reading and dragging come from ChannelsSettingsActivityTest.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Check/uncheck, select all, deselect all and drag the cinemas; Done saves and marks them sorted, Cancel does not. */
public class CinemasSettingsActivityTest extends AppTestBase {
	/**
	 * Order and ticks as stored by the synchronisation, before any edit.
	 */
	private static final String FEED_ORDER = "Bondi Picture House on, Harbourside Cinemas on, Parramatta Cineplex on";

	@Test
	public void doneSavesOrderAndEnabledCinemas() throws Exception {
		CinemasSettingsActivity screen = open();
		ListView list = screen.findViewById(R.id.cinemasSettingsListView);
		assertEquals(FEED_ORDER, rows(list));

		screen.findViewById(R.id.cinemasSettingsDeselectAllImageView).performClick();
		assertEquals("Bondi Picture House off, Harbourside Cinemas off, Parramatta Cineplex off", rows(list));
		// Select all ticks every row again, and the idle redraws the rows before the first
		// checkbox is clicked. Then Bondi is unticked and Parramatta is dragged from third place
		// to first.
		screen.findViewById(R.id.cinemasSettingsSelectAllImageView).performClick();
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).findViewById(R.id.cinemasSettingsCellCheckBox).performClick();
		ChannelsSettingsActivityTest.drag(list, 2, 0);
		assertEquals("Parramatta Cineplex on, Bondi Picture House off, Harbourside Cinemas on", rows(list));

		screen.findViewById(R.id.cinemasSettingsButtonDone).performClick();
		assertTrue(screen.isFinishing());
		// The flag is stored as the string "true", not as a boolean.
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("CINEMAS_SORTED", null));
		assertEquals("Parramatta Cineplex on, Bondi Picture House off, Harbourside Cinemas on", saved());
	}

	@Test
	public void cancelLeavesTheCinemas() throws Exception {
		CinemasSettingsActivity screen = open();
		screen.findViewById(R.id.cinemasSettingsDeselectAllImageView).performClick();
		screen.findViewById(R.id.cinemasSettingsButtonCancel).performClick();
		assertTrue(screen.isFinishing());
		// Cancel writes nothing, so the preference is still absent.
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("CINEMAS_SORTED", null));
		assertEquals(FEED_ORDER, saved());
	}

	/** The movie synchronisation stores the region's cinemas; Settings' Cinemas button opens the screen. */
	private CinemasSettingsActivity open() throws Exception {
		setCity("SYD", "NSW");
		// Run for the current real date, which is the movie day the feed copy was moved to.
		MovieGuideSynchronize.synchMoviesAndCinemas(app, new Date());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settingsCinemasButton).performClick();
		Intent intent = nextStartedActivity();
		return Robolectric.buildActivity(CinemasSettingsActivity.class, intent).setup().get();
	}

	private static String rows(ListView list) {
		return ChannelsSettingsActivityTest.rows(list, R.id.cinemasSettingsCellTextView, R.id.cinemasSettingsCellCheckBox);
	}

	private String saved() {
		// Reads through the helper, using a readable database that it opens itself.
		CinemasHelper helper = new CinemasHelper(app);
		SQLiteDatabase db = helper.getReadableDatabase();
		CinemasHelper.CinemasCursor cursor = helper.getAllCinemas(db);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			rows.append(i > 0 ? ", " : "").append(cursor.getColCinemaName()).append(cursor.getColCinemaIsEnabeled() ? " on" : " off");
		}
		cursor.close();
		return rows.toString();
	}
}
