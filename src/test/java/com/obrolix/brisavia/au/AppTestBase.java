/*
 * Sets up each Robolectric test over a dated copy of the sample feeds. feeds() builds the copy
 * once, in a temporary folder, with the fixed dates in file names and XML text moved to the
 * current TV and movie days, and AppHost serves it for the length of each test. AsyncTasks go to a
 * paused executor that settle() drains together with the main looper. Static guide state is
 * cleared before each test, so results do not depend on which test ran first.
 */
package com.obrolix.brisavia.au;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obrolix.brisavia.au.activities.TVGuideActivity;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import feedserver.FeedServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as AppHost does, over a copy of the sample feeds (stubs/data) moved to today:
 * the TV guide day (before 06:00 the day before) and the movie day.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Subtracted from now to get the TV guide day: at 05:00 tvDay falls on the previous day, and
	 * at 07:00 on the current one.
	 */
	private static final long SIX_HOURS = 6 * 3600 * 1000L;
	/**
	 * Built once per JVM by feeds() and shared by every test; TVTestBase writes extra day files
	 * into the same folder.
	 */
	private static File feeds;

	protected FeedServer server;
	/**
	 * AsyncTasks queue here instead of running; nothing runs until settle() calls runAll, so tests
	 * decide when background work completes.
	 */
	protected PausedExecutorService background = new PausedExecutorService();
	protected Application app;

	public static final Date tvDay() {
		return new Date(System.currentTimeMillis() - SIX_HOURS);
	}

	protected static String format(String pattern, Date date) {
		// A new formatter on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The ddMMyyyy and yyyy-MM-dd forms follow the TV day, but yyMMdd follows the real date, so
	 * between 00:00 and 06:00 the two differ by one day.
	 */
	private static String today(String text) {
		Date tv = tvDay();
		return text.replace("10122026", format("ddMMyyyy", tv)).replace("2026-12-10", format("yyyy-MM-dd", tv))
				.replace("261210", format("yyMMdd", new Date()));
	}

	/**
	 * Copies each regular file under stubs/data, relative to the working directory. The relative
	 * path also goes through today(), so date-named files are renamed. synchronized keeps
	 * concurrent callers from making two copies.
	 */
	protected static synchronized File feeds() throws Exception {
		if (feeds == null) {
			Path source = Paths.get("stubs/data");
			Path target = Files.createTempDirectory("feeds");
			try (Stream<Path> files = Files.walk(source)) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					Path copy = target.resolve(today(source.relativize(file).toString()));
					// Directories are filtered out of the walk, so each copy's parent folders are
					// created here.
					Files.createDirectories(copy.getParent());
					if (file.toString().endsWith(".xml"))
						Files.write(copy, today(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
					else
						Files.copy(file, copy);
				}
			}
			feeds = target.toFile();
		}
		return feeds;
	}

	@Before
	public void startHost() throws Exception {
		AppHost.allowActivityGroups();
		// The server is kept so stopHost can stop it after the test.
		server = AppHost.serveFeeds(feeds());
		ShadowPausedAsyncTask.overrideExecutor(background);
		app = RuntimeEnvironment.getApplication();
		// Cleared so each test starts with empty sync state and both flags false; the channels
		// test asserts NEEDS_DATA_RELOAD stays false on Cancel.
		TVGuideSynchronize.TV_GUIDE_FILES_STATE.clear();
		MovieGuideSynchronize.MOVIE_FEEDS_FILES_STATE.clear();
		MovieGuideSynchronize.moviesPosters.clear();
		TVGuideActivity.NEEDS_DATA_RELOAD = false;
		TVGuideActivity.COMING_FROM_CHANNEL_OR_TVPROGRAM = false;
	}

	@After
	public void stopHost() {
		server.stop();
	}

	protected void setCity(String city, String region) {
		// commit writes synchronously, so the city is in place before the code under test reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TVGUIDE_CITY", city).putString("TVGUIDE_REGION", region).commit();
	}

	/** Lets delayed posts, AsyncTasks and their UI callbacks run until nothing is left. */
	protected void settle() {
		// A fixed ten rounds: each round lets one more chain of delayed post, background task and
		// UI callback complete.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			// Runs the AsyncTasks queued by the step before; their UI callbacks land on the main
			// looper, which the next line drains.
			background.runAll();
			ShadowLooper.idleMainLooper();
		}
	}

	protected Intent nextStartedActivity() throws InterruptedException {
		return AppHost.nextStartedActivity(app);
	}
}
