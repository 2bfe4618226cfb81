/*
 * Opens About the way a user does, through Settings' About button. It then clicks each link and
 * checks that the intent started is a view intent with the expected mailto or web URI.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each About link starts its view intent. */
public class AboutActivityTest extends AppTestBase {

	@Test
	public void linksStartTheirIntents() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settingsAboutButton).performClick();
		// About is built from the very intent that Settings started, not from a fresh one.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStartedActivity()).setup().get();

		about.findViewById(R.id.AboutReportProblemButton).performClick();
		// Intents are read in start order, so each click's intent is taken before the next click.
		Intent mail = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@exampletv.example?subject="));
		int[] links = { R.id.AboutFollowUsButton, R.id.AboutLogo, R.id.AboutJoinOnFacebookButton };
		String[] urls = { "http://mobile.twitter.com/ExampleTV", "http://www.exampletv.example/", "http://m.facebook.com/exampletv" };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent browser = nextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
	}
}
