/*
 * Opens each movie list screen directly, lets its loading finish with settle(), and checks the
 * rows, the posters and the movie ID each row hands to the details screen. The last test shows
 * that the lists are fetched once a day. After the stored rows are deleted, opening the lists
 * again the same day shows them empty, and only a new movie synchronisation makes the next opening
 * fetch them again.
 */
package com.obrolix.brisavia.au.activities;

import static com.obrolix.brisavia.au.activities.MovieTimesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.database.CinemasHelper;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** New releases, Coming soon, Top 10 movies, and their once-a-day synchronisation. */
public class MovieListsTest extends AppTestBase {
	/**
	 * The cache key for the sample poster, in MovieGuideSynchronize.moviesPosters, which startHost
	 * empties before each test.
	 */
	private static final String POSTER = "http://www.feeds-host.example/posters/blank.png";

	@Test
	public void newReleasesListMoviesAndOpenTheirDetails() throws Exception {
		ListView list = open(NewReleasesActivity.class, R.id.newReleasesScreenTitleListView);
		View row = list.getChildAt(0);
		assertEquals("Star Harbour", text(row, R.id.newReleasesMovieCellMovieName));
		assertEquals("Sci-fi,Family,PG", text(row, R.id.newReleasesMovieCellMovieRating));
		assertEquals("Jo Black, Chris Gray", text(row, R.id.newReleasesMovieCellMovieCast));
		assertPoster(row.findViewById(R.id.newReleasesMovieCellLogo));
		assertOpens(list, 0, 204);
	}

	@Test
	public void comingSoonListsMoviesAndOpensTheirDetails() throws Exception {
		ListView list = open(ComingSoonActivity.class, R.id.comingSoonScreenTitleListView);
		View row = list.getChildAt(1);
		assertEquals("The Last Lighthouse", text(row, R.id.comingSoonMovieCellMovieName));
		assertEquals("Drama,Special Interest, Foreign or Art,PG", text(row, R.id.comingSoonMovieCellMovieRating));
		assertEquals("Mia Coast, Tom Reef", text(row, R.id.comingSoonMovieCellMovieCast));
		assertPoster(row.findViewById(R.id.comingSoonMovieCellLogo));
		assertOpens(list, 1, 302);
	}

	@Test
	public void top10ListsTheBoxOfficeAndOpensTheDetails() throws Exception {
		ListView list = open(Top10MoviesActivity.class, R.id.top10MoviesScreenTitleListView);
		View row = list.getChildAt(0);
		assertEquals("1", text(row, R.id.top10MoviesCellBoxofficeOrder));
		assertEquals("The Clockmaker's Daughter", text(row, R.id.top10MoviesCellMovieName));
		assertEquals("Last weekend: $2,100,000", text(row, R.id.top10MoviesCellLastWeekend));
		assertEquals("Total gross: $5,400,000", text(row, R.id.top10MoviesCellTotalGross));
		// Opening Top 10 records today's date, in yyyyMMdd form, as the list's last fetch.
		assertEquals(format("yyyyMMdd", new Date()), PreferenceManager.getDefaultSharedPreferences(app).getString("TOP_10_LAST_MODIFIED", null));
		assertOpens(list, 0, 201);
	}

	@Test
	public void listsSynchroniseOnceADayUnlessInvalidated() throws Exception {
		setCity("SYD", "NSW");
		// Counts are new releases, coming soon and top 10, in that order; the city is needed for
		// the first fetch.
		assertRows(2, 2, 4);
		CinemasHelper helper = new CinemasHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the stored rows are deleted, not the day marker, so an empty reopen shows that
		// nothing was fetched.
		helper.deleteNewReleasesData(db);
		helper.deleteComingSoonData(db);
		helper.deleteBoxofficeData(db);
		db.close();
		// opened again the same day: nothing is fetched
		assertRows(0, 0, 0);
		// a new cinemas and movies feed marks the lists "invaliddate"
		MovieGuideSynchronize.synchMoviesAndCinemas(app, new Date());
		assertRows(2, 2, 4);
	}

	private void assertRows(int newReleases, int comingSoon, int top10) {
		// Each call builds a new activity and settles it, so the count is what that opening
		// loaded.
		assertEquals(newReleases, open(NewReleasesActivity.class, R.id.newReleasesScreenTitleListView).getCount());
		assertEquals(comingSoon, open(ComingSoonActivity.class, R.id.comingSoonScreenTitleListView).getCount());
		assertEquals(top10, open(Top10MoviesActivity.class, R.id.top10MoviesScreenTitleListView).getCount());
	}

	private ListView open(Class<? extends Activity> screen, int listId) {
		ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(listId);
		// Without this, the list would be read before the paused executor had run the task that
		// fills it.
		settle();
		return list;
	}

	private void assertPoster(View poster) {
		// assertSame: the cell must show the very Bitmap held in the cache.
		assertSame(MovieGuideSynchronize.moviesPosters.get(POSTER), ((BitmapDrawable) ((ImageView) poster).getDrawable()).getBitmap());
	}

	private void assertOpens(ListView list, int position, int movieID) {
		// Drives the list's item listener as a tap would; the started intent is then taken from
		// the application's shadow.
		list.performItemClick(list.getChildAt(position), position, 0);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleMovieActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(movieID, details.getIntExtra("MOVIE_ID", 0));
	}
}
