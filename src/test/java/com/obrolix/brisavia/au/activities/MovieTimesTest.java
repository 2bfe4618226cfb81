/*
 * Covers the Movie Times menu and the In cinemas today screen. The first load starts the cinema
 * settings; once Done there marks the cinemas sorted, a pause and resume reloads the screen. It
 * then lists the cinemas as expandable groups with their movies and sessions, and the date picker
 * moves it to a day with no sessions. With every cinema deselected, or in a city whose region has
 * none, the settings screen is started instead.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Movie Times menu, In cinemas today. */
public class MovieTimesTest extends AppTestBase {

	@Test
	public void menuButtonsOpenTheMovieScreens() throws Exception {
		Activity menu = Robolectric.buildActivity(CinemaMainActivity.class).setup().get();
		int[] buttons = { R.id.btn_cinema_in_cinemas_today, R.id.btn_cinema_new_releases, R.id.btn_cinema_coming_soon, R.id.btn_cinema_top_10_movies };
		Class<?>[] screens = { InCinemasTodayActivity.class, NewReleasesActivity.class, ComingSoonActivity.class, Top10MoviesActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Each intent is taken right away, so the next check sees the following button's
			// start.
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void listsTheDaysCinemasAndTheirMovies() throws Exception {
		setCity("SYD", "NSW");
		ActivityController<InCinemasTodayActivity> controller = Robolectric.buildActivity(InCinemasTodayActivity.class).setup();
		InCinemasTodayActivity screen = controller.get();
		settle();
		// the first time the cinemas are to be chosen; Done there marks them sorted
		assertStarted(CinemasSettingsActivity.class);
		// Done on a separately built settings screen marks the cinemas sorted, so after resume
		// nothing further is started.
		Robolectric.buildActivity(CinemasSettingsActivity.class).setup().get().findViewById(R.id.cinemasSettingsButtonDone).performClick();
		controller.pause().resume();
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());

		ExpandableListView list = screen.getExpandableListView();
		// With the groups collapsed, view 0 is the first cinema's row and view 1 the second's.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Bondi Picture House", text(list.getChildAt(0), R.id.inCinemasTodayCellCinemaName));
		assertEquals("Ph: 02 9000 0101", text(list.getChildAt(1), R.id.inCinemasTodayCellCinemaPhoneNumber));

		// Expanding group 0 puts its movies at views 1 and 2, right after the header. Sessions are
		// joined with commas in 12-hour form.
		list.expandGroup(0);
		settle();
		View laughTrack = list.getChildAt(1);
		assertEquals("Laugh Track", text(laughTrack, R.id.inCinemasTodayCellMovieName));
		assertEquals("Comedy,M,95 min", text(laughTrack, R.id.inCinemasTodayCellMovieDetails));
		assertEquals("11.00 AM, 04.00 PM, 09.00 PM", text(laughTrack, R.id.inCinemasTodayCellMovieTimes));
		assertEquals("Drama,Family,PG,112 min", text(list.getChildAt(2), R.id.inCinemasTodayCellMovieDetails));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent details = assertStarted(SingleMovieActivity.class);
		// The extras carry the movie ID and its first category to the details screen.
		assertEquals(201, details.getIntExtra("MOVIE_ID", 0));
		assertEquals("Drama", details.getStringExtra("MOVIE_CATEGORY_1"));

		screen.findViewById(R.id.go_btn).performClick();
		assertStarted(CinemasSettingsActivity.class);

		// another day: no sessions were published for tomorrow
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		screen.findViewById(R.id.inCinemasTodayDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets tomorrow and confirms with the positive button, as a user would.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The label starts with the weekday name and the day of the month.
		assertTrue(text(screen.getWindow().getDecorView(), R.id.inCinemasTodayDate).startsWith(format("EEEE dd", tomorrow.getTime())));
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		screen.findViewById(R.id.inCinemasTodayDate).performClick();
		screen.onPrepareDialog(1, picker); // the date dialog, prepared at each show as Android does
		// The dialog is prepared with the chosen day rather than today.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
	}

	@Test
	public void noEnabledCinemaOpensTheCinemasSettings() throws Exception {
		setCity("SYD", "NSW");
		ActivityController<InCinemasTodayActivity> controller = Robolectric.buildActivity(InCinemasTodayActivity.class).setup();
		settle();
		assertStarted(CinemasSettingsActivity.class);
		Activity settings = Robolectric.buildActivity(CinemasSettingsActivity.class).setup().get();
		settings.findViewById(R.id.cinemasSettingsDeselectAllImageView).performClick();
		settings.findViewById(R.id.cinemasSettingsButtonDone).performClick();

		controller.pause().resume();
		settle();
		// No enabled cinema gives zero groups, and the resumed screen starts the settings again.
		assertEquals(0, controller.get().getExpandableListView().getExpandableListAdapter().getGroupCount());
		assertStarted(CinemasSettingsActivity.class);
	}

	@Test
	public void theFirstTimeWithNoCinemaOpensTheCinemasSettingsOnce() throws Exception {
		// The sample has no cinemas for SA: the settings start once, and nothing more follows.
		setCity("ADE", "SA");
		Robolectric.buildActivity(InCinemasTodayActivity.class).setup();
		settle();
		assertStarted(CinemasSettingsActivity.class);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Intent assertStarted(Class<?> activity) {
		// Takes the next started intent in order; a null intent fails here with a
		// NullPointerException.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Package-visible so MovieListsTest can import it statically.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
