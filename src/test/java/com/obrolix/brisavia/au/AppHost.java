package com.obrolix.brisavia.au;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import feedserver.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host here (README's start command): Robolectric stands in for Android. The feed servers'
 * replacement serves a data folder (-Dfeeds, stubs/data by default) on loopback and the JVM's HTTP
 * proxy settings point the app at it; the manifest's launcher activity starts, then each activity it
 * starts in turn, and each screen's visible text is printed. No clicks, no app logic.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/** The host's shortfall: an ActivityGroup needs this flag off under Robolectric (see build notes). */
	public static void allowActivityGroups() {
		// Replaces the static flags with a copy in which only this flag is off. It stays that way
		// for the rest of the JVM.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	public static FeedServer serveFeeds(File data) throws Exception {
		// Port 0 lets the server pick a free port. The proxy properties then send the app's plain
		// HTTP through it.
		FeedServer server = FeedServer.start(data, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Empty, so no host, loopback included, bypasses the proxy.
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	@Test
	public void run() throws Exception {
		allowActivityGroups();
		FeedServer server = serveFeeds(new File(System.getProperty("feeds", "stubs/data")));
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher activity is used; if there is none, this throws.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent next = main.setClassName(app, launcher.activityInfo.name);
		try {
			while (next != null) {
				// setup() drives the activity through create, start and resume so its views exist
				// before printing.
				Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// Waiting for the next activity also runs queued main-thread work, so the screen
				// printed below includes what finished by then.
				next = nextStartedActivity(app);
				System.out.println("== " + activity.getClass().getSimpleName());
				print(activity.getWindow().getDecorView(), "  ");
				// Only the most recent dialog is printed, and only while it is still showing.
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing())
					printDialog(dialog);
			}
		} finally {
			server.stop();
		}
	}

	/** The next activity the app started, waiting for the ones started from threads. */
	public static Intent nextStartedActivity(Application app) throws InterruptedException {
		// Polls up to 60 times, 50 ms apart (about 3 s), running the main looper each time so
		// starts posted from other threads are seen. Null ends the walk.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	private static void printDialog(Dialog dialog) {
		// List dialogs print their title and items; any other dialog prints its view tree.
		ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
		if (items == null) {
			print(dialog.getWindow().getDecorView(), "  [dialog] ");
			return;
		}
		System.out.println("  [dialog] " + shadowOf(dialog).getTitle());
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			System.out.println("    - " + items.getAdapter().getItem(i));
	}

	/**
	 * A view that isn't visible is skipped with its whole subtree. Empty text prints nothing, and
	 * children print depth-first in order.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
