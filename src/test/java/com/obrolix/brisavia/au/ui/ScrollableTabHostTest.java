/*
 * Starts the tab host as a Robolectric activity with a city set and reads the button titles off
 * its navigation bar. It then taps tabs one to three in turn. After each tap it checks which child
 * activity the local activity manager holds under that tab's title, and that the child's window
 * alone fills the content area. Tab changes are seen through the log tag onTabChanged.
 */
package com.obrolix.brisavia.au.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import com.brisavia.tvguide.au.free.R;
import com.google.android.gms.ads.AdView;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.activities.CinemaMainActivity;
import com.obrolix.brisavia.au.activities.FollowedTVProgramsActivity;
import com.obrolix.brisavia.au.activities.SettingsActivity;
import com.obrolix.brisavia.au.activities.TVGuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The four tabs; a tapped tab's activity is shown inside the host and the delegate hears of it; each holds its ad view. */
public class ScrollableTabHostTest extends AppTestBase {

	@Test
	public void tappingATabShowsItsActivity() {
		setCity("SYD", "NSW");
		ScrollableTabHost host = Robolectric.buildActivity(ScrollableTabHost.class).setup().get();
		ViewGroup bar = host.findViewById(R.id.scrolLNavLinearLayout);
		ViewGroup content = host.findViewById(R.id.contentViewLayout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++)
			titles.add(((Button) bar.getChildAt(i)).getText().toString());
		assertEquals(List.of("TV Times", "Movie Times", "Following", "Settings"), titles);
		// Before any tap, the first tab is the one shown.
		assertShown(host, content, "TV Times", TVGuideActivity.class);

		Class<?>[] tabs = { CinemaMainActivity.class, FollowedTVProgramsActivity.class, SettingsActivity.class };
		for (int i = 1; i <= 3; i++) {
			// The log is cleared before each tap, so entry 0 under onTabChanged belongs to this
			// tap.
			ShadowLog.clear();
			bar.getChildAt(i).performClick();
			// The tap's work runs on the main looper, which is drained before anything is checked.
			ShadowLooper.idleMainLooper();
			assertShown(host, content, titles.get(i), tabs[i - 1]);
			// The logged message is the tapped tab's index as text, from 1 to 3.
			assertEquals(String.valueOf(i), ShadowLog.getLogsForTag("onTabChanged").get(0).msg);
		}
	}

	/**
	 * The content layout must hold exactly one view, the child's decor view. The child must also
	 * have inflated an AdView at admob_layout.
	 */
	private void assertShown(ScrollableTabHost host, ViewGroup content, String tab, Class<?> type) {
		Activity child = host.getLocalActivityManager().getActivity(tab);
		assertEquals(type, child.getClass());
		assertEquals(1, content.getChildCount());
		assertSame(child.getWindow().getDecorView(), content.getChildAt(0));
		assertTrue(child.findViewById(R.id.admob_layout) instanceof AdView);
	}
}
