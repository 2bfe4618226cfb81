/*
 * Follows a programme that exists only in a next-day feed, then opens the followed screen through
 * a pause and resume and checks that no loading dialog is left showing. With today's range the
 * list is empty. Picking the second range choice synchronises the coming days and lists the
 * programme with its time, and clicking it opens its details.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.TVTestBase;
import com.obrolix.brisavia.au.database.TVProgramsHelper;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The followed programmes (a load left running by a pause leaves no dialog behind): choosing 3 days in advance synchronises them and lists what is followed there. */
public class FollowedTVProgramsActivityTest extends TVTestBase {

	@Test
	public void daysInAdvanceChoiceSynchronisesAndListsTheFollowed() throws Exception {
		Date next = daysAfter(new Date(), 1);
		// Listing the next day in meta.xml lets the synchronisation fetch it.
		serveDay(next, NEXT_DAY, "1");
		TVProgramsHelper helper = new TVProgramsHelper(app);
		helper.insertFollowedTvProgram(helper.getWritableDatabase(), "Night Train");
		helper.close();
		FollowedTVProgramsActivity following = Robolectric.buildActivity(FollowedTVProgramsActivity.class).setup().pause().resume().get();
		settle();
		for (Dialog loading : ShadowDialog.getShownDialogs())
			assertFalse(loading.isShowing());
		assertEquals("Following - today", text(following, R.id.followedTVProgramsTitleDetails));
		ListView list = following.findViewById(R.id.followedTvProgramsListView);
		// Night Train exists only in tomorrow's feed, so today's range shows nothing.
		assertEquals(0, list.getCount());

		following.findViewById(R.id.followedTVProgramsTitleDetails).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("Following - next 3 days", text(following, R.id.followedTVProgramsTitleDetails));
		assertEquals(1, list.getChildCount());
		assertEquals("Night Train", text(list.getChildAt(0), R.id.followedTvProgramsCellTVProgramNameTextView));
		// The feed's 20:30 start is shown as 08.30 PM, after the next day's date.
		assertEquals("Time :" + format("E MMM dd", next) + " 08.30 PM", text(list.getChildAt(0), R.id.followedTvProgramsCellTDetailsTextView));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = nextStartedActivity();
		assertEquals(SingleTVProgramActivity.class.getName(), details.getComponent().getClassName());
		// The ID handed to the details screen must resolve to the same programme in the database.
		assertEquals("Night Train", helper.getTVProgramByID(details.getIntExtra("TV_PROGRAM_ID", 0)).getColTVProgramDescription());
	}
}
