/*
 * Opens a programme's details screen in two ways and checks its buttons. In the first test the
 * intent comes from tapping a programme in the guide's first channel row. The screen must show the
 * name, start time, description and category. It must toggle between Follow and Unfollow in a way
 * that persists across a rebuilt activity, start a calendar insert spanning the programme's 30
 * minutes, and start the share screen with a sentence naming the channel and time. The second test
 * passes only an unknown id, and neither the reminder nor the share click may start anything.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.TVTestBase;
import com.obrolix.brisavia.au.database.TVProgramsHelper;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A programme tapped in the guide (details passed in the extras): details, follow, reminder, send to friend; one no longer stored: no reminder, nothing to share. */
public class SingleTVProgramActivityTest extends TVTestBase {

	@Test
	public void showsTheGuidesProgrammeFollowsRemindsAndShares() throws Exception {
		TVGuideActivity guide = Robolectric.buildActivity(TVGuideActivity.class).setup().get();
		settle();
		awaitStored(tvDay());
		Gallery abc = ((ListView) guide.findViewById(R.id.tvGuideList)).getChildAt(0).findViewById(R.id.galz);
		((ViewGroup) abc.getAdapter().getView(26, null, abc)).getChildAt(0).performClick();
		// The cell at period 26 of the first row's gallery holds the 7 PM programme asserted
		// below. The intent from tapping its first button is kept so the screen can be rebuilt
		// from it.
		Intent tapped = nextStartedActivity();
		SingleTVProgramActivity details = Robolectric.buildActivity(SingleTVProgramActivity.class, tapped).setup().get();
		Calendar start = Calendar.getInstance();
		start.setTime(tvDay());
		// The expected start is 19:00:00.000 on the guide's day, and zeroing the milliseconds lets
		// it equal the reminder's beginTime exactly.
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 19, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		String time = format("E MMM dd hh.mm a", start.getTime());
		assertEquals("ABC News", text(details, R.id.SingleTVPrgoramHeaderText));
		assertEquals(time, text(details, R.id.SingleTVProgramTimeText));
		assertEquals("The day's news from Sydney and the world.", text(details, R.id.SingleTVProgramTextLongDescription));
		assertEquals("News, G, 30 min", text(details, R.id.SingleTVProgramTextCategory));

		Button follow = details.findViewById(R.id.SingleTVProgramButtonFollow);
		assertEquals("Follow", follow.getText());
		follow.performClick();
		assertEquals("Unfollow", follow.getText());
		// A fresh activity built from the same intent shows Unfollow, so the follow state is
		// stored outside the view. The second click clears it in the database.
		details = Robolectric.buildActivity(SingleTVProgramActivity.class, tapped).setup().get();
		follow = details.findViewById(R.id.SingleTVProgramButtonFollow);
		assertEquals("Unfollow", follow.getText());
		follow.performClick();
		assertEquals("Follow", follow.getText());
		assertFalse(new TVProgramsHelper(app).checkIsFollowed("ABC News"));

		details.findViewById(R.id.SingleTVProgramButtonReminder).performClick();
		Intent reminder = nextStartedActivity();
		// The reminder is an ACTION_EDIT intent for a calendar event, with endTime equal to the
		// start plus 30 * 60000 ms, the programme's 30 minutes.
		assertEquals(Intent.ACTION_EDIT, reminder.getAction());
		assertEquals("vnd.android.cursor.item/event", reminder.getType());
		assertEquals(start.getTimeInMillis(), reminder.getLongExtra("beginTime", 0));
		assertEquals(start.getTimeInMillis() + 30 * 60000, reminder.getLongExtra("endTime", 0));

		details.findViewById(R.id.SingleTVProgramButtonSendToFriend).performClick();
		Intent share = nextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Channel 2 is the channel of the tapped row, and the time part reuses the E MMM dd hh.mm
		// a text of the details screen.
		assertEquals("Check out ABC News on channel 2 on " + time, share.getStringExtra("SHARE_MESSAGE"));
	}

	@Test
	public void aProgrammeNoLongerStoredNeitherRemindsNorShares() {
		// Only TV_PROGRAM_ID is given, for a programme the database does not hold. Neither button
		// may start an activity, so the next started one must be null.
		SingleTVProgramActivity details = Robolectric.buildActivity(SingleTVProgramActivity.class,
				new Intent(app, SingleTVProgramActivity.class).putExtra("TV_PROGRAM_ID", 12345)).setup().get();
		details.findViewById(R.id.SingleTVProgramButtonReminder).performClick();
		details.findViewById(R.id.SingleTVProgramButtonSendToFriend).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
