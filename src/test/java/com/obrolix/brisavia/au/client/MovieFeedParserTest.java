/*
 * Feeds small XML strings to the movie feed parser and checks the model objects it builds. The
 * first test reads a cinema and a movie with every attribute, then a movie with only an id, a name
 * and an unknown category. That bare movie shows a missing duration becoming 0 and missing
 * strings, categories and dates staying null. The second test covers the session, box office and
 * coming-soon shapes, including the two-digit-year session day and category ids mapped to names.
 */
package com.obrolix.brisavia.au.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCinemaSession;
import com.obrolix.brisavia.au.model.MovieFeed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

/** The movie feeds' formats (README), the category ids and absent attributes. */
public class MovieFeedParserTest {

	/**
	 * Encodes the literal as UTF-8 bytes so the parser reads exactly the characters written in the
	 * test.
	 */
	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsCinemasAndMoviesAndLeavesAbsentAttributesUnset() throws Exception {
		MovieFeed feed = new MovieFeedParser().parseMoviesAndCinemas(xml("<venuefilms>"
				+ "<cinema id='101' name='Harbourside' owner='Ex' address='1 Harbour St' suburb='Sydney' postcode='2000' phone='02 9000' area='City' state='NSW'/>"
				+ "<movie id='201' name='Clocks' rating='PG' cat1='2' cat2='6' duration='112' director='Ann' cast='Jane' synopsis='A girl.'"
				+ " poster='http://p/201.png' website='http://w/' imdb='tt1' youtube='yt1' quicktime='qt1' distributor='Dist' month='November'"
				+ " release='20261126' marathon='no' critic1='c1' critic2='c2' critic3='c3'/>"
				+ "<movie id='203' name='Laugh Track' cat2='99'/></venuefilms>"));
		Cinema cinema = feed.getCinemas().get(0);
		assertEquals(101, cinema.getCinemaID());
		assertEquals("Harbourside|Ex|1 Harbour St|Sydney|2000|02 9000|City|NSW", cinema.getCinemaName() + "|" + cinema.getCinemaOwner() + "|"
				+ cinema.getStreetAddress() + "|" + cinema.getSuburb() + "|" + cinema.getPostCode() + "|" + cinema.getPhoneNumber() + "|"
				+ cinema.getAreaCode() + "|" + cinema.getStateCode());
		Movie movie = feed.getMovies().get(0);
		// Here cat1 2 and cat2 6 map to Drama and Family, and release parses to a Date that
		// formats back to the same yyyyMMdd digits.
		assertEquals("201|Clocks|PG|Drama|Family|112|Ann|Jane|A girl.|http://p/201.png|http://w/|tt1|yt1|qt1|Dist|November|no|c1|c2|c3|20261126",
				movie.getMovieID() + "|" + movie.getMovieName() + "|" + movie.getRating() + "|" + movie.getCategory1().getCategoryName() + "|"
				+ movie.getCategory2().getCategoryName() + "|" + movie.getDuration() + "|" + movie.getDirector() + "|" + movie.getCast() + "|"
				+ movie.getSynopsis() + "|" + movie.getPosterURL() + "|" + movie.getOfficialWebSiteURL() + "|" + movie.getImdbURL() + "|"
				+ movie.getYoutubeURL() + "|" + movie.getQuicktimeTrailerURL() + "|" + movie.getDistributor() + "|" + movie.getMonth() + "|"
				+ movie.getMarathon() + "|" + movie.getCritic1() + "|" + movie.getCritic2() + "|" + movie.getCritic3() + "|"
				+ new SimpleDateFormat("yyyyMMdd").format(movie.getReleaseDate()));

		Movie bare = feed.getMovies().get(1);
		// A missing duration reads as 0, while the other missing attributes stay null.
		assertEquals(0, bare.getDuration());
		assertNull(bare.getRating());
		assertNull(bare.getCategory1());
		assertNull(bare.getCategory2()); // 99 is no category
		assertNull(bare.getYoutubeURL());
		assertNull(bare.getReleaseDate());
	}

	@Test
	public void readsSessionsBoxOfficeAndMovieLists() throws Exception {
		MovieFeedParser parser = new MovieFeedParser();
		List<MovieCinemaSession> sessions = parser.parseSessions(xml("<sessions d='261210'><session movie='201' cinema='101' times='1030,1315'/></sessions>"));
		MovieCinemaSession session = sessions.get(0);
		// The sessions element's d attribute is a yyMMdd day that each session takes as its date.
		// It comes back with a four-digit year when formatted, and times stays the raw comma list.
		assertEquals("201 101 20261210 1030,1315", session.getMovie().getMovieID() + " " + session.getCinema().getCinemaID() + " "
				+ new SimpleDateFormat("yyyyMMdd").format(session.getDate()) + " " + session.getTimes());

		// Box office entries come back as Movie objects carrying the rank, the week and the two
		// revenue figures.
		Movie top = parser.parseBoxOffice(xml("<topten><movie id='205' name='Echoes' rank='4' week='6' total='8700000' lastweek='450000'/></topten>")).get(0);
		assertEquals("205 Echoes 4 6 8700000 450000", top.getMovieID() + " " + top.getMovieName() + " " + top.getBoxofficeRankOrder() + " "
				+ top.getBoxofficeWeekNumber() + " " + top.getBoxofficeTotalRevenues() + " " + top.getBoxofficeLastWeekRevenues());

		List<Movie> soon = parser.parseNewReleasesAndComingSoon(xml("<comingsoon>"
				+ "<movie id='302' name='Lighthouse' rating='PG' cast='Mia' poster='http://p/302.png' cat1='3' cat2='9'/>"
				+ "<movie id='301' name='Frostbound' cat1='5'/></comingsoon>"));
		Movie movie = soon.get(0);
		// Here cat1 3 is Comedy and cat2 9 is Multi Features. In the second movie cat1 5 is
		// Thriller/Horror, and the missing cat2 and poster give null.
		assertEquals("302 Lighthouse PG Mia http://p/302.png Comedy Multi Features", movie.getMovieID() + " " + movie.getMovieName() + " "
				+ movie.getRating() + " " + movie.getCast() + " " + movie.getPosterURL() + " " + movie.getCategory1().getCategoryName() + " "
				+ movie.getCategory2().getCategoryName());
		assertEquals("Thriller/Horror", soon.get(1).getCategory1().getCategoryName());
		assertNull(soon.get(1).getCategory2());
		assertNull(soon.get(1).getPosterURL());
	}
}
