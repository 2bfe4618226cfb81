/*
 * Serves crafted day feeds and drives TVGuideSynchronize. getTVGuideProgramsForDay returns the
 * day's channels split into 48 half-hour periods from 06:00 to 06:00 the next day.
 * synchronizeTVGuideProgramsForDay stores a day, and loadTVPrograms reads a stored day back. The
 * tests cover how programmes fill periods, programmes missing an end or a start, and a day of last
 * year clearing older days. They also cover skipping a day whose feed timestamp is unchanged,
 * keeping stored data while offline, and storing a day the meta omits. TV_GUIDE_FILES_STATE is
 * cleared between runs, so earlier runs do not decide the next one.
 */
package com.obrolix.brisavia.au.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrolix.brisavia.au.TVTestBase;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TVGuideSynchronizeTest extends TVTestBase {

	/** Where the channel's programmes are, slot by slot, and when the day's slots start and end. */
	private static String slots(List<Channel> channels) {
		// Only the first channel is read, and its periods are numbered from zero.
		Channel channel = channels.get(0);
		String slots = format("dd HH:mm", channel.getTVPeriod(0).getStarTime()) + "|";
		for (int i = 0; i < channel.getTVPeriods().size(); i++)
			for (TVProgram program : channel.getTVPeriod(i).getTVPrograms())
				slots += i + " " + program.getDescription() + "|";
		// Period 47 is the day's last, and it ends at 06:00 on the next date.
		return slots + format("dd HH:mm", channel.getTVPeriod(47).getEndTime());
	}

	private static String first(List<Channel> channels) {
		return channels.get(0).getTVPeriod(0).getTVPrograms().get(0).getDescription();
	}

	@Test
	public void placesAProgrammeInEveryHalfHourItSpansUpToTheDaysEnd() throws Exception {
		Date day = daysAfter(tvDay(), 3);
		serveDay(day, "<ch v='7'><t v='{D} 05:30' e='{D} 06:30' d='Late' p='48' o='49'/>"
				+ "<t v='{D} 06:30' e='{D} 08:00' d='Spans' p='2' o='4'/>"
				+ "<t v='{D} 08:00' e='{D} 08:30' d='No End' p='5'/></ch>", "1");
		// Spans has p=2 and o=4, so it fills periods 1 to 3. No End has p=5 and no o, so it sits
		// only in 4. Late has p=48 and o=49, but only period 47 exists at that end, so it appears
		// just there.
		String expected = format("dd", day) + " 06:00|1 Spans|2 Spans|3 Spans|4 No End|47 Late|" + format("dd", daysAfter(day, 1)) + " 06:00";
		assertEquals(expected, slots(TVGuideSynchronize.getTVGuideProgramsForDay(app, day)));
		// getTVGuideProgramsForDay stores the day without any synchronize call from the test, and
		// the test waits for that before loading.
		awaitStored(day);
		// The stored copy must place every programme exactly as the freshly read one did.
		assertEquals(expected, slots(TVGuideSynchronize.loadTVPrograms(app, day)));
	}

	@Test
	public void storesAProgrammeWithoutAnEndTimeAndStaysUsableAfterOneWithoutAStart() throws Exception {
		Date day = daysAfter(tvDay(), 3);
		// The sync must get past channel 2's programme that has no start time. The programme
		// without an end time, with p=1, is stored in period 0 alone.
		serveDay(day, "<ch v='7'><t v='{D} 06:00' d='No End Time' p='1'/></ch><ch v='2'><t d='No Start' p='2' o='2'/></ch>", "1");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		assertEquals(format("dd", day) + " 06:00|0 No End Time|" + format("dd", daysAfter(day, 1)) + " 06:00",
				slots(TVGuideSynchronize.loadTVPrograms(app, day)));
	}

	@Test
	public void aDayOfLastYearCleansTheDaysBeforeIt() throws Exception {
		Calendar lastYear = Calendar.getInstance();
		// The earlier day is noon on 30 December of last year, and day is then the 31st.
		lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 30, 12, 0);
		Date before = lastYear.getTime();
		Date day = daysAfter(before, 1);
		Path[] files = { writeDay(before, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='Before' p='1' o='1'/></ch>"),
				writeDay(day, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='Last Day' p='1' o='1'/></ch>") };
		try {
			TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, before);
			TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		} finally {
			for (Path file : files)
				Files.delete(file);
		}
		// Synchronising the last day of the year removed the day before it, which had been stored
		// first.
		assertTrue(TVGuideSynchronize.loadTVPrograms(app, before).isEmpty());
		assertEquals("Last Day", first(TVGuideSynchronize.loadTVPrograms(app, day)));
	}

	@Test
	public void skipsADaySynchronisedAtTheFeedsTimestamp() throws Exception {
		Date day = daysAfter(tvDay(), 3);
		// Timestamp 1 is served here, and the same timestamp is served again below with new
		// content.
		serveDay(day, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='Old' p='1' o='1'/></ch>", "1");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		serveDay(day, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='New' p='1' o='1'/></ch>", "1");
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		// The timestamp is unchanged, so the day is not fetched again and Old remains.
		assertEquals("Old", first(TVGuideSynchronize.getTVGuideProgramsForDay(app, day)));

		// A new timestamp, 2, makes the sync replace the stored day.
		serveDay(day, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='New' p='1' o='1'/></ch>", "2");
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		assertEquals("New", first(TVGuideSynchronize.loadTVPrograms(app, day)));
	}

	@Test
	public void keepsAStoredDayItCannotDownloadAndStoresADayTheMetaLacks() throws Exception {
		Date day = daysAfter(tvDay(), 3);
		serveDay(day, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='Old' p='1' o='1'/></ch>", "1");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no network, neither the read nor the sync may drop the stored day.
		shadowOf(network).setActiveNetworkInfo(null);
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		TVGuideSynchronize.getTVGuideProgramsForDay(app, day);
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, day);
		assertEquals("Old", first(TVGuideSynchronize.loadTVPrograms(app, day)));

		shadowOf(network).setActiveNetworkInfo(online);
		ShadowLog.clear();
		Date unlisted = daysAfter(tvDay(), 4);
		// writeDay gives a file for the day, but the meta served so far does not list that day.
		Path file = writeDay(unlisted, "<ch v='7'><t v='{D} 06:00' e='{D} 06:30' d='Unlisted' p='1' o='1'/></ch>");
		try {
			TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, unlisted);
		} finally {
			Files.delete(file);
		}
		assertEquals("Unlisted", first(TVGuideSynchronize.loadTVPrograms(app, unlisted)));
		// The unlisted day is stored without any error logged under ERROR SYNCH.
		assertTrue(ShadowLog.getLogsForTag("ERROR SYNCH").isEmpty());
	}
}
