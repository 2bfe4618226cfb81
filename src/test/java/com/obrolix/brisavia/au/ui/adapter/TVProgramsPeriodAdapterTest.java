/*
 * Inflates the TV guide screen into a bare activity. For seven December 2026 dates, it builds a
 * TVProgramsPeriodAdapter over one period, selects its first item and reads the header text that
 * selection writes. The dates check the ordinal suffixes, including the 11th to 13th exception,
 * and the zero-padded day.
 */
package com.obrolix.brisavia.au.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgramsPeriodHolder;
import com.obrolix.brisavia.au.ui.CollaborativeGallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVProgramsPeriodAdapterTest {

	@Test
	public void headerGivesTheDayOfMonthItsSuffix() {
		Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
		guide.setContentView(R.layout.tv_guide_main_screen);
		TVProgramsPeriodHolder period = new TVProgramsPeriodHolder();
		period.setStarTime(new Date());
		period.setEndTime(new Date());
		ChannelsAdapter channels = new ChannelsAdapter(guide, R.layout.tv_guide_single_period_gallery_cell, new ArrayList<Channel>(), null, guide, new Date());
		String headers = "";
		for (int day : new int[] { 1, 2, 3, 11, 12, 13, 22 }) {
			// Month 11 is December, because GregorianCalendar counts months from zero.
			Date date = new GregorianCalendar(2026, 11, day).getTime();
			// Selecting item 0 is what writes the header for this date. The parent and view
			// arguments are null.
			new TVProgramsPeriodAdapter(guide, R.layout.tvguide, Arrays.asList(period), channels, guide, new CollaborativeGallery(guide), date).onItemSelected(null, null, 0, 0);
			headers += ((TextView) guide.findViewById(R.id.tvGuideHeaderText)).getText() + "|";
		}
		// Days 1, 2 and 3 take st, nd and rd, and 11, 12 and 13 take th. Day 22 takes nd again,
		// and days below ten keep a leading zero.
		assertEquals("TV Guide Tuesday 01st|TV Guide Wednesday 02nd|TV Guide Thursday 03rd|TV Guide Friday 11th|"
				+ "TV Guide Saturday 12th|TV Guide Sunday 13th|TV Guide Tuesday 22nd|", headers);
	}
}
