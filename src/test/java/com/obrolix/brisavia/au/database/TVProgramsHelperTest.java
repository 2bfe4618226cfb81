/*
 * Tests TVProgramsHelper against a Robolectric SQLite database. Channels are added with an order
 * and an enabled flag, and one-hour programmes are added at offsets from the current time. The
 * tests then search, follow and unfollow descriptions, read a cursor too large for one window, and
 * check how channel orders are kept. Every call takes its database from the single helper field.
 */
package com.obrolix.brisavia.au.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVProgramsHelperTest {
	private static final long HOUR = 3600 * 1000L;
	/**
	 * JUnit builds one instance per test method, so each test gets a fresh helper.
	 */
	private final TVProgramsHelper helper = new TVProgramsHelper(RuntimeEnvironment.getApplication());

	private void channel(String id, int order, boolean enabled) {
		Channel channel = new Channel().setChannelID(id).setChannelOrder(order);
		channel.setEnabled(enabled);
		// Channels always go in through insertChannelAndMaintainOrder, so a reused order or a
		// repeated ID passes through its order handling.
		helper.insertChannelAndMaintainOrder(helper.getWritableDatabase(), channel);
	}

	/**
	 * startsIn is in milliseconds from now, and a negative value puts the programme in the past.
	 * Each programme lasts exactly one hour, and its data day is now.
	 */
	private void programme(String channel, String description, long startsIn) {
		long now = System.currentTimeMillis();
		TVProgram programme = new TVProgram();
		programme.setChannel(new Channel().setChannelID(channel));
		programme.setDescription(description);
		programme.setStartTime(new Date(now + startsIn));
		programme.setEndTime(new Date(now + startsIn + HOUR));
		programme.setDataDayDate(new Date(now));
		helper.insertTVPrograms(helper.getWritableDatabase(), Arrays.asList(programme));
	}

	/** Bob's Garage upcoming on 7 and (sooner) on 2, ended on 2, upcoming on the disabled x. */
	private void fill() {
		channel("2", 1, true);
		channel("7", 2, true);
		channel("x", 3, false);
		programme("7", "Bob's Garage", 3 * HOUR);
		programme("2", "Bob's Garage", HOUR);
		programme("2", "Bob's Garage", -2 * HOUR);
		programme("x", "Bob's Garage", HOUR);
		programme("2", "Garage Sale", HOUR);
	}

	/** The named column of each row. */
	private static String rows(Cursor cursor, String column) {
		String rows = "";
		for (int row = 0; row < cursor.getCount(); row++) {
			cursor.moveToPosition(row);
			rows += cursor.getString(cursor.getColumnIndexOrThrow(column)) + " ";
		}
		cursor.close();
		return rows;
	}

	@Test
	public void searchTakesAQuoteAndFindsUpcomingProgrammesOfEnabledChannels() {
		fill();
		// The query is lower case and contains an apostrophe, so the match must ignore case and
		// take the quote literally. Only the upcoming Bob's Garage rows on enabled channels
		// return: 2 in one hour and 7 in three. The ended row on 2, the row on the disabled
		// channel x, and Garage Sale are all left out.
		assertEquals("2 7 ", rows(helper.searchForTVPrograms(helper.getReadableDatabase(), new Date(), "b's gar"), "TVP_CHANNEL"));
	}

	@Test
	public void followsAndUnfollowsADescriptionWithAQuote() {
		fill();
		helper.insertFollowedTvProgram(helper.getWritableDatabase(), "Bob's Garage");
		// The description is followed twice, yet one delete below is enough to unfollow it.
		helper.insertFollowedTvProgram(helper.getWritableDatabase(), "Bob's Garage");
		assertTrue(helper.checkIsFollowed("Bob's Garage"));
		// The followed list shows the same upcoming rows on enabled channels that the search
		// returned.
		assertEquals("2 7 ", rows(helper.getFollowedTVPrograms(helper.getReadableDatabase(), new Date()), "TVP_CHANNEL"));
		helper.deleteFollowedTvProgram(helper.getWritableDatabase(), "Bob's Garage");
		assertFalse(helper.checkIsFollowed("Bob's Garage"));
		assertEquals("", rows(helper.getFollowedTVPrograms(helper.getReadableDatabase(), new Date()), "TVP_CHANNEL"));
	}

	@Test
	public void programmesBeyondTheCursorsFirstWindowCanBeRead() {
		// Twenty descriptions of 200,000 characters each are far more than one cursor window
		// holds, so reading the last row forces the cursor past its first window.
		char[] description = new char[200000];
		Arrays.fill(description, 'x');
		for (int i = 0; i < 20; i++)
			programme("2", new String(description) + i, i * HOUR);
		TVProgramsHelper.TVProgramsCursor all = helper.getTVPrograms(TVProgramsHelper.TVProgramsCursor.SortBy.tvp_start_time);
		assertTrue(all.moveToLast());
		// Sorted by start time, the last row is i = 19, which starts 19 hours from now, so its
		// description ends in x19.
		assertTrue(all.getColTVProgramDescription().endsWith("x19"));
		all.close();
	}

	@Test
	public void channelsKeepTheirOrderAndEnabledFlag() {
		channel("2", 1, true);
		channel("7", 2, true);
		// x takes order 1, which 2 already holds, and then 2 is inserted again asking for order 5.
		channel("x", 1, false);
		channel("2", 5, true);
		TVProgramsHelper.ChannelsCursor all = helper.getAllChannels();
		String orders = "";
		for (int row = 0; row < all.getCount(); row++) {
			all.moveToPosition(row);
			orders += all.getColChannelID() + all.getColChannelOrder() + " ";
		}
		all.close();
		// Channel x took order 1 and pushed 2 to 2 and 7 to 3. Re-inserting 2 changed neither its
		// order nor the row count.
		assertEquals("x1 22 73 ", orders);
		// The disabled channel x is left out.
		assertEquals("2 7 ", rows(helper.getAllEnabledChannels(), "CH_ID"));
	}
}
