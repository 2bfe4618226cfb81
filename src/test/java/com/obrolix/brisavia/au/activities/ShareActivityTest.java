/*
 * Registers three apps that accept ACTION_SEND for text/plain, opens the share screen with a
 * message extra, and checks the list order and what each tap launches. The entry labelled
 * Facebook! comes first even though its app was registered last, and the rest are sorted by label,
 * so Alpha Chat precedes Zed Mail. Tapping a plain app must start an ACTION_SEND intent aimed at
 * that component, with the message as EXTRA_TEXT. Tapping the first entry must end in a log line
 * carrying the message.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Facebook first, then the apps taking ACTION_SEND by label; each gets the message. */
public class ShareActivityTest extends AppTestBase {
	private static final String MESSAGE = "Check out movie:Harbour Lights";

	@Test
	public void listsFacebookThenAppsAndSharesTheMessage() throws Exception {
		// Zed is registered first but must end up last, so the order checked below comes from
		// sorting by label, not from the order of registration.
		ComponentName zed = sendApp("org.zed", "org.zed.Send", "Zed Mail");
		ComponentName alpha = sendApp("org.alpha", "org.alpha.Share", "Alpha Chat");
		sendApp("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", "Facebook app");

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app, ShareActivity.class).putExtra("SHARE_MESSAGE", MESSAGE)).setup().get();
		ListView list = share.getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.shareCellLabel)).getText().toString());
		assertEquals(List.of("Facebook!", "Alpha Chat", "Zed Mail"), labels);

		// After sorting, position 2 is Zed Mail, and the started intent must target that exact
		// component.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent sent = nextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(zed, sent.getComponent());
		assertEquals(MESSAGE, sent.getStringExtra(Intent.EXTRA_TEXT));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Idling the main looper runs any work the first entry's click posted before its log is
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("Facebook-Example").get(0).msg.contains(MESSAGE));
	}

	/**
	 * Adds an activity with the given label to the shadow package manager, with an ACTION_SEND
	 * text/plain filter so that queries for share targets find it. Returns the component for later
	 * comparison.
	 */
	private ComponentName sendApp(String pkg, String activity, String label) throws Exception {
		ComponentName name = new ComponentName(pkg, activity);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(name).nonLocalizedLabel = label;
		pm.addIntentFilterForActivity(name, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		return name;
	}
}
