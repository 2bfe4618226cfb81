/*
 * Checks the launch paths from the splash screen. With no saved city, the splash starts city
 * selection, where dialog item 3 saves ADE and SA as the city and region and then starts the tab
 * host. With a city already saved, the splash goes straight to the tab host.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.ui.ScrollableTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The splash, the first city, and a start with a saved city. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartAsksForTheCityAndOpensTheTabs() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(CitySelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(CitySelectionActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select your city:", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(3);
		// Idling the main looper lets the click's handling run, so the preferences are written and
		// the tab host is started before they are read.
		ShadowLooper.idleMainLooper();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("ADE", pref.getString("TVGUIDE_CITY", null));
		assertEquals("SA", pref.getString("TVGUIDE_REGION", null));
		assertEquals(ScrollableTabHost.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedCityGoesStraightToTheTabs() throws Exception {
		setCity("SYD", "NSW");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(ScrollableTabHost.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
