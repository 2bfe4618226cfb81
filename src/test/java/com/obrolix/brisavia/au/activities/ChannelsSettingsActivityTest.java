/*
 * Checks the channel settings screen against the SQLite store. open() synchronises the TV day for
 * Sydney so the channels are stored, then reaches the screen through Settings. The Done test
 * unticks a row and drags another, then compares both the visible rows and the rows read back from
 * the database. The Cancel test makes an edit and expects the stored channels unchanged and no
 * reload request. drag() and rows() are package-visible and reused by the cinemas test.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The channels having programmes, unchecked and dragged into a new order; Done saves, Cancel does not. */
public class ChannelsSettingsActivityTest extends AppTestBase {

	@Test
	public void doneSavesOrderAndEnabledChannels() throws Exception {
		ChannelsSettingsActivity screen = open();
		ListView list = screen.findViewById(R.id.channelsSettingsListView);
		// Three channels from the sample feed in stored order, all enabled; the first row also
		// shows a logo drawable.
		assertEquals("ABC1 on, Seven on, Prime HD on", rows(list));
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.channelsSettingsCellImageView)).getDrawable());

		// Unticks Seven, then moves ABC1 from first to third place, giving Seven off, Prime HD on,
		// ABC1 on.
		list.getChildAt(1).findViewById(R.id.channelsSettingsCellCheckBox).performClick();
		drag(list, 0, 2);
		assertEquals("Seven off, Prime HD on, ABC1 on", rows(list));

		// Done must finish the screen, flag the TV guide for a data reload and persist the
		// displayed order and ticks.
		screen.findViewById(R.id.channelsSettingsButtonDone).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(TVGuideActivity.NEEDS_DATA_RELOAD);
		assertEquals("Seven off, Prime HD on, ABC1 on", saved());
	}

	@Test
	public void cancelLeavesTheChannels() throws Exception {
		ChannelsSettingsActivity screen = open();
		ListView list = screen.findViewById(R.id.channelsSettingsListView);
		list.getChildAt(0).findViewById(R.id.channelsSettingsCellCheckBox).performClick();
		screen.findViewById(R.id.channelsSettingsButtonCancel).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(TVGuideActivity.NEEDS_DATA_RELOAD);
		assertEquals("ABC1 on, Seven on, Prime HD on", saved());
	}

	/** The guide's synchronisation stores the channels; Settings' Channels button opens the screen. */
	private ChannelsSettingsActivity open() throws Exception {
		setCity("SYD", "NSW");
		// Called directly, without settle(), before Settings is built.
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, tvDay());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settingsChannelsButton).performClick();
		Intent intent = nextStartedActivity();
		return Robolectric.buildActivity(ChannelsSettingsActivity.class, intent).setup().get();
	}

	/** Presses the grabber of row from, moves the finger to the middle of row to and lifts it. */
	static void drag(ListView list, int from, int to) {
		// ACTION_DOWN at the grabber's centre starts the drag. The move and up events keep that x
		// and use the target row's midpoint y, so drag(list, 0, 2) drops the first row at the
		// third.
		View grabber = list.getChildAt(from).findViewById(R.id.grabberID);
		Rect rect = new Rect();
		grabber.getDrawingRect(rect);
		// getDrawingRect gives the grabber's own coordinates; this turns them into the list's, so
		// the touch lands on the grabber.
		list.offsetDescendantRectToMyCoords(grabber, rect);
		float y = (list.getChildAt(to).getTop() + list.getChildAt(to).getBottom()) / 2f;
		// All three events share the down time, and their event times are 50 ms apart, forming a
		// press, move and release.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, rect.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, rect.centerX(), y, 0));
	}

	/** Each row's name and whether its checkbox is ticked, once the list is laid out again. */
	static String rows(ListView list, int name, int check) {
		// Idles first so a reorder or select-all posted to the looper has redrawn the rows before
		// they are read.
		ShadowLooper.idleMainLooper();
		StringBuilder rows = new StringBuilder();
		// getChildCount counts the row views laid out, so the string shows what is on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(name)).getText())
					.append(((CheckBox) row.findViewById(check)).isChecked() ? " on" : " off");
		}
		return rows.toString();
	}

	private static String rows(ListView list) {
		return rows(list, R.id.channelsSettingsCellTextView, R.id.channelsSettingsCellCheckBox);
	}

	private String saved() {
		// Reads the stored channels, independent of the screen, in the order getAllChannels
		// returns them.
		TVProgramsHelper.ChannelsCursor cursor = new TVProgramsHelper(app).getAllChannels();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			rows.append(i > 0 ? ", " : "").append(cursor.getColChannelName()).append(cursor.getColChannelIsEnabeled() ? " on" : " off");
		}
		cursor.close();
		return rows.toString();
	}
}
