/*
 * Exercises the main guide screen: its header clock and date, the rows of channels with their
 * programme buttons for each half-hour period, the offline reload from the database, and the time
 * and date pickers beside the header texts. Helpers read the screen back as strings. rows turns
 * one period into the channel id and its buttons for each row, wholeDay joins every period, and
 * calendarDay drives the date picker and reports the day it opened on.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.TVTestBase;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.ui.CollaborativeGallery;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The day's guide, online then offline from the database; its clock and calendar. */
public class TVGuideActivityTest extends TVTestBase {

	/**
	 * Builds and sets up a fresh guide activity, then settles pending loading so the rows are
	 * populated.
	 */
	private TVGuideActivity startGuide() {
		TVGuideActivity guide = Robolectric.buildActivity(TVGuideActivity.class).setup().get();
		settle();
		return guide;
	}

	/** Each row's channel and programme buttons in the period (-1: the period shown). */
	static String rows(TVGuideActivity guide, int period) {
		ListView list = guide.findViewById(R.id.tvGuideList);
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			Gallery gallery = list.getChildAt(i).findViewById(R.id.galz);
			// With a negative period, the gallery's selected cell, the period on screen, is read;
			// otherwise the adapter builds that period's cell afresh.
			ViewGroup cell = (ViewGroup) (period < 0 ? gallery.getSelectedView() : gallery.getAdapter().getView(period, null, gallery));
			// Each row starts with its channel id from the list adapter, so a row with no
			// programme in the period still shows, as in 7:|.
			rows += ((Channel) list.getAdapter().getItem(i)).getChannelID() + ":";
			for (int b = 0; b < cell.getChildCount(); b++)
				rows += " " + ((Button) cell.getChildAt(b)).getText();
			rows += "|";
		}
		return rows;
	}

	private static String wholeDay(TVGuideActivity guide) {
		String day = "";
		// Runs rows for every period from 0 up to NUMBER_OF_PERIODS_IN_DAY - 1, one line each,
		// giving a snapshot of the whole day that online and offline loads can be compared
		// against.
		for (int period = 0; period < TVGuideActivity.NUMBER_OF_PERIODS_IN_DAY; period++)
			day += rows(guide, period) + "\n";
		return day;
	}

	/** The image button beside a text of the guide's header lines. */
	private static void clickBeside(TVGuideActivity guide, int textId) {
		((ViewGroup) guide.findViewById(textId).getParent()).getChildAt(1).performClick();
	}

	@Test
	public void showsTheDaysGuideAndOfflineTheStoredOne() throws Exception {
		TVGuideActivity guide = startGuide();
		Calendar now = Calendar.getInstance();
		// The shown slot is the current half hour: minutes 0-29 round down to :00, minutes 30-59
		// to :30, and the slot ends 30 minutes later. For example, 14:47 reads 02.30 PM - 03.00
		// PM.
		now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) < 30 ? 0 : 30);
		Date end = new Date(now.getTimeInMillis() + 30 * 60000);
		assertEquals(format("hh.mm a", now.getTime()) + " - " + format("hh.mm a", end), text(guide, R.id.tvGuideTimeText));
		assertTrue(text(guide, R.id.tvGuideHeaderText).startsWith("TV Guide " + format("EEEEE dd", tvDay())));
		String online = wholeDay(guide);
		// Period 0 has a programme on the first two channels and none on primhd.
		assertTrue(online.startsWith("2: News Breakfast|7: Morning Sun|primhd:|\n"));
		awaitStored(tvDay());

		// With the network gone, a second guide must toast the connection error yet rebuild the
		// same whole day from the stored data that awaitStored waited for, channel logos included.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		guide = startGuide();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(online, wholeDay(guide));
		ImageView primeLogo = ((ListView) guide.findViewById(R.id.tvGuideList)).getChildAt(2).findViewById(R.id.channelFriendlyName);
		assertNotNull(primeLogo.getDrawable());
	}

	/** The day the calendar opens on, then the day picked (null: cancelled). */
	private static Date calendarDay(TVGuideActivity guide, Date pick) {
		// The day read back is the one the guide set on the picker during prepare, before any
		// change.
		clickBeside(guide, R.id.tvGuideHeaderText);
		DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Android prepares a managed dialog each time it shows it, Robolectric only the first time
		guide.onPrepareDialog(TVGuideActivity.SHOW_DATE_DIALOG, calendar);
		Calendar day = Calendar.getInstance();
		day.set(calendar.getDatePicker().getYear(), calendar.getDatePicker().getMonth(), calendar.getDatePicker().getDayOfMonth());
		if (pick != null) {
			Calendar picked = Calendar.getInstance();
			picked.setTime(pick);
			calendar.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		}
		// OK with a picked day loads that day, while cancelling when pick is null leaves the shown
		// day as it is.
		calendar.getButton(pick != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return day.getTime();
	}

	@Test
	public void beforeSixAPickedDayIsShownAndResumingAfterADayOfLastYearShowsTheGuidesDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long day = 24 * 3600 * 1000L;
		// Shifts the default zone so local time is about 03:00, using an offset of three hours
		// minus the milliseconds since midnight UTC. At 10:00 UTC, for example, the offset is -7 h
		// and local time reads 03:00, which is before six, when the guide's day is tvDay's earlier
		// date.
		TimeZone.setDefault(new SimpleTimeZone((int) (3 * 3600 * 1000L - System.currentTimeMillis() % day), "03:00"));
		try {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			ActivityController<TVGuideActivity> controller = Robolectric.buildActivity(TVGuideActivity.class).setup();
			TVGuideActivity guide = controller.get();
			settle();
			String yesterday = format("yyyyMMdd", tvDay());
			// Before six the calendar opens on tvDay, the previous date. Picking today then makes
			// the next opening show today.
			assertEquals(yesterday, format("yyyyMMdd", calendarDay(guide, new Date())));
			settle();
			assertEquals(format("yyyyMMdd", new Date()), format("yyyyMMdd", calendarDay(guide, null)));

			// December 31 of last year is picked. After a pause and a resume, the calendar must
			// open on the guide's day again.
			Calendar lastYear = Calendar.getInstance();
			lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
			calendarDay(guide, lastYear.getTime());
			settle();
			controller.pause().resume();
			settle();
			assertEquals(yesterday, format("yyyyMMdd", calendarDay(guide, null)));
		} finally {
			// Restores the default zone so later tests run in the original time.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void clockJumpsToThePeriodAndCalendarLoadsTheDay() throws Exception {
		Date next = daysAfter(tvDay(), 1);
		serveDay(next, NEXT_DAY, "1");
		TVGuideActivity guide = startGuide();
		awaitStored(tvDay());

		// Picking 20:45 on the clock snaps to the half hour containing it, 08.30 PM - 09.00 PM,
		// and selects that period in every row.
		clickBeside(guide, R.id.tvGuideTimeText);
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(20, 45);
		clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("08.30 PM - 09.00 PM", text(guide, R.id.tvGuideTimeText));
		assertEquals("2: Harbour Detectives|7: Home Rescue|primhd: Night Train|", rows(guide, -1));

		calendarDay(guide, next);
		settle();
		assertTrue(text(guide, R.id.tvGuideHeaderText).startsWith("TV Guide " + format("EEEEE dd", next)));
		// On the next day, period 26 has ABC News on channel 2 and nothing on 7, and only these
		// two rows are listed.
		assertEquals("2: ABC News|7:|", rows(guide, 26));
		ListView list = guide.findViewById(R.id.tvGuideList);
		// Each row's gallery holds a list of galleries, whose size must equal the number of rows
		// after the day change.
		assertEquals(list.getCount(), ((CollaborativeGallery) list.getChildAt(0).findViewById(R.id.galz)).getGalleries().size());
		awaitStored(next);
	}
}
