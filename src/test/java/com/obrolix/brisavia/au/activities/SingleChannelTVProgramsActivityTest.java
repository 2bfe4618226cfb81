/*
 * Walks from the TV guide into one channel's programme list, switches that list to the following
 * day through its date picker, and opens a programme's details. A second day's feed is served
 * before the guide starts, so the picked date has data to load. The programmes helper flattens
 * every visible cell into description, start and duration followed by a bar, so each day's listing
 * is compared as one string.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.TVTestBase;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A channel's day from its logo in the guide, another day, and a programme's details from the database. */
public class SingleChannelTVProgramsActivityTest extends TVTestBase {

	/**
	 * Reads only the list's current child views. The string is empty when the list has none.
	 */
	private static String programmes(SingleChannelTVProgramsActivity channel) {
		ListView list = channel.findViewById(R.id.singleChannelTVProgramsList);
		String programmes = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			programmes += text(cell, R.id.singleChannelTVProgramDescription) + " " + text(cell, R.id.singleChannelTVProgramStartTime)
					+ " " + text(cell, R.id.singleChannelTVProgramDuration) + "|";
		}
		return programmes;
	}

	@Test
	public void listsTheChannelsDayThenAnotherAndOpensAProgramme() throws Exception {
		// The next day is one day after the guide's day, and serveDay makes that day's feed
		// available so the date pick can load it.
		Date next = daysAfter(tvDay(), 1);
		serveDay(next, NEXT_DAY, "1");
		TVGuideActivity guide = Robolectric.buildActivity(TVGuideActivity.class).setup().get();
		settle();
		awaitStored(tvDay());
		((ListView) guide.findViewById(R.id.tvGuideList)).getChildAt(1).findViewById(R.id.channelFriendlyName).performClick();
		// Replays the intent started by the logo click in guide row 1 to build the channel screen.
		SingleChannelTVProgramsActivity channel = Robolectric.buildActivity(SingleChannelTVProgramsActivity.class, nextStartedActivity()).setup().get();
		settle();
		// The header shows the day, not the channel, in the form EEEEE MMM dd.
		assertEquals(format("EEEEE MMM dd", tvDay()), text(channel, R.id.channelName));
		assertEquals("Morning Sun 06.00 AM 180 min|Coffee Club 09.00 AM 180 min|Seven News 06.00 PM 60 min|"
				+ "Tonight Report 07.00 PM 30 min|Home Rescue 07.30 PM 90 min|", programmes(channel));

		((ViewGroup) channel.findViewById(R.id.channelName).getParent()).getChildAt(2).performClick();
		// The third child of the header's parent opens this date picker, which must open on the
		// guide's day of the month.
		DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(format("d", tvDay()), String.valueOf(calendar.getDatePicker().getDayOfMonth()));
		Calendar day = Calendar.getInstance();
		day.setTime(next);
		// Setting the picker to the next day and pressing OK makes the screen reload that day,
		// which leaves two programmes.
		calendar.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(format("EEEEE MMM dd", next), text(channel, R.id.channelName));
		assertEquals("Seven News 06.00 PM 60 min|Night Train 08.30 PM 120 min|", programmes(channel));
		((ViewGroup) channel.findViewById(R.id.channelName).getParent()).getChildAt(2).performClick();
		channel.onPrepareDialog(SingleChannelTVProgramsActivity.SHOW_DATE_DIALOG, calendar); // as Android does at each show
		// After the explicit prepare, the picker must still show the day picked before; cancelling
		// then leaves the listing unchanged.
		assertEquals(day.get(Calendar.DAY_OF_MONTH), calendar.getDatePicker().getDayOfMonth());
		calendar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		ListView list = channel.findViewById(R.id.singleChannelTVProgramsList);
		// Index 1 is Night Train in the next day's list. Its details come from the stored row,
		// including the long description and the category line.
		list.performItemClick(list.getChildAt(1), 1, 1);
		SingleTVProgramActivity details = Robolectric.buildActivity(SingleTVProgramActivity.class, nextStartedActivity()).setup().get();
		assertEquals("Night Train", text(details, R.id.SingleTVPrgoramHeaderText));
		assertEquals(format("E MMM dd", next) + " 08.30 PM", text(details, R.id.SingleTVProgramTimeText));
		assertEquals("Strangers share a secret.", text(details, R.id.SingleTVProgramTextLongDescription));
		assertEquals("Movie, M, 120 min", text(details, R.id.SingleTVProgramTextCategory));
	}
}
