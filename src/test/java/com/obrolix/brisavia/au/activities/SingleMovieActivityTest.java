/*
 * Opens the movie details screen for ids from the synchronized movie data and checks its text,
 * poster and buttons. The first test synchronizes movies for a saved city and checks a movie with
 * every field and link. Each link button must fire an ACTION_VIEW intent with the expected URL,
 * and the share button must start the share screen with a ready message. A second movie without
 * links must have all three link buttons disabled. The second test opens an id that was never
 * synchronized, where only the name from the extras can be shown.
 */
package com.obrolix.brisavia.au.activities;

import static com.obrolix.brisavia.au.activities.MovieTimesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.utils.MovieGuideSynchronize;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Movie details (and its poster, downloaded and shown). */
public class SingleMovieActivityTest extends AppTestBase {

	@Test
	public void showsTheMovieAndOpensItsLinks() throws Exception {
		setCity("SYD", "NSW");
		MovieGuideSynchronize.synchMoviesAndCinemas(app, new Date());
		// The id and the name both travel in the extras, and the name on screen must match the
		// stored movie.
		Activity screen = open(201, "The Clockmaker's Daughter");
		View root = screen.getWindow().getDecorView();
		assertEquals("The Clockmaker's Daughter", text(root, R.id.singleMovieNameTextView));
		assertEquals("Jane Doe, John Roe", text(root, R.id.singleMovieCastTextView));
		// The category line joins two categories, the rating and the duration with bare commas.
		assertEquals("Drama,Family,PG,112 min", text(root, R.id.SingleMovieCategoryAndTimeTextView));
		assertEquals("Director: Ann Example", text(root, R.id.singleMovieDirectorTextView));
		assertEquals("A girl repairs her late father's clocks and finds a map inside one.", text(root, R.id.SingleMovieLongDescriptionTextView));
		ImageView poster = (ImageView) screen.findViewById(R.id.singleMoviePosterImageView);
		// The poster must be the very bitmap cached in the synchronizer's map under the poster
		// URL, so the screen reuses the downloaded image rather than decoding its own.
		assertSame(MovieGuideSynchronize.moviesPosters.get("http://www.feeds-host.example/posters/blank.png"), ((BitmapDrawable) poster.getDrawable()).getBitmap());

		assertBrowses(screen, R.id.SingleMovieButtonTrailer, "http://m.youtube.com/watch?v=cm201trailer");
		assertBrowses(screen, R.id.SingleMovieButtonIMDB, "http://www.imdb.com/title/tt0000201");
		assertBrowses(screen, R.id.SingleMovieButtonWeb, "http://www.clockmaker.example/");
		screen.findViewById(R.id.SingleMovieButtonSendToFriend).performClick();
		// The share intent goes to ShareActivity, and its message is "Check out movie:" followed
		// by the name.
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Check out movie:The Clockmaker's Daughter", share.getStringExtra("SHARE_MESSAGE"));

		// a movie without any of the links
		screen = open(202, "Dust and Thunder");
		assertFalse(screen.findViewById(R.id.SingleMovieButtonTrailer).isEnabled());
		assertFalse(screen.findViewById(R.id.SingleMovieButtonIMDB).isEnabled());
		assertFalse(screen.findViewById(R.id.SingleMovieButtonWeb).isEnabled());
	}

	@Test
	public void aMovieWithoutAMoviesRowShowsItsNameAndNoLinks() {
		// No synchronize call runs in this test, so id 301 has no stored row. The screen still
		// shows the name from the extras and disables all three link buttons.
		Activity screen = open(301, "Stored Elsewhere");
		assertEquals("Stored Elsewhere", text(screen.getWindow().getDecorView(), R.id.singleMovieNameTextView));
		assertFalse(screen.findViewById(R.id.SingleMovieButtonTrailer).isEnabled());
		assertFalse(screen.findViewById(R.id.SingleMovieButtonIMDB).isEnabled());
		assertFalse(screen.findViewById(R.id.SingleMovieButtonWeb).isEnabled());
	}

	/**
	 * Starts the details screen with MOVIE_ID and MOVIE_NAME extras and settles pending work, so
	 * loading finishes before the caller reads views.
	 */
	private Activity open(int movieID, String name) {
		Intent intent = new Intent(app, SingleMovieActivity.class).putExtra("MOVIE_ID", movieID).putExtra("MOVIE_NAME", name);
		Activity screen = Robolectric.buildActivity(SingleMovieActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	/**
	 * A link button must be enabled, and its click must start an ACTION_VIEW intent whose data
	 * string equals the URL.
	 */
	private void assertBrowses(Activity screen, int button, String url) {
		View view = screen.findViewById(button);
		assertTrue(view.isEnabled());
		view.performClick();
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(url, browse.getDataString());
	}
}
