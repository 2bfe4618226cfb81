/*
 * Turns the movie feed XML documents into model objects using the DOM parser. Each public method
 * parses a whole stream through getDocument, then collects every element of one tag name anywhere
 * in the tree. Attributes are mapped through the attribute, intAttribute and category helpers,
 * where a missing attribute gives null or 0. parseMoviesAndCinemas fills a MovieFeed, and
 * parseSessions stamps every session with the single date on the root. parseBoxOffice reads rank
 * and revenue fields, and parseNewReleasesAndComingSoon reads the listing fields.
 */
package com.obrolix.brisavia.au.client;

import com.obrolix.brisavia.au.model.Cinema;
import com.obrolix.brisavia.au.model.Movie;
import com.obrolix.brisavia.au.model.MovieCategory;
import com.obrolix.brisavia.au.model.MovieCinemaSession;
import com.obrolix.brisavia.au.model.MovieFeed;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovieFeedParser {
	/*
	  Sample XML (the root names of topten, comingsoon and newreleases are not read):
	  <region>_venuefilms.xml
	  <venuefilms>
	    <cinema id='12' name='Event Cinemas' owner='Event' address='1 King St' suburb='Sydney' postcode='2000' phone='9999 9999' area='02' state='NSW'/>
	    <movie id='345' name='The Movie' rating='M' cat1='2' cat2='4' duration='120' director='A Director' cast='A, B' synopsis='...'
	      poster='http://host/345.jpg' website='http://...' imdb='http://...' youtube='http://...' quicktime='http://...'
	      distributor='Roadshow' month='March' release='20120301' marathon='' critic1='' critic2='' critic3=''/>
	  </venuefilms>
	  sessiontimes/<yyMMdd>.xml
	  <sessions d='120303'>
	    <session movie='345' cinema='12' times='1030,1315,1930'/>
	  </sessions>
	  topten.xml
	  <topten>
	    <movie id='345' name='The Movie' rank='1' week='2' total='1500000' lastweek='700000'/>
	  </topten>
	  comingsoon.xml, newreleases.xml
	  <movies>
	    <movie id='345' name='The Movie' rating='M' cast='A, B' poster='http://host/345.jpg' cat1='2' cat2='4'/>
	  </movies>
	*/
	
	private static final String TAG_CINEMA = "cinema";
	/**
	 * Attribute names read from each cinema element by parseCinemaElement.
	 */
	private static final String TAG_CINEMA_ATTR_ID = "id";
	private static final String TAG_CINEMA_ATTR_NAME = "name";
	private static final String TAG_CINEMA_ATTR_OWNER = "owner";
	private static final String TAG_CINEMA_ATTR_ADDRESS = "address";
	private static final String TAG_CINEMA_ATTR_SUBURB = "suburb";
	private static final String TAG_CINEMA_ATTR_POSTCODE = "postcode";
	private static final String TAG_CINEMA_ATTR_PHONE = "phone";
	private static final String TAG_CINEMA_ATTR_AREA = "area";
	private static final String TAG_CINEMA_ATTR_STATE = "state";
	
	/**
	 * The movie element appears in every feed shape; rank, week, total and lastweek are read only
	 * by parseBoxOffice.
	 */
	private static final String TAG_MOVIE = "movie";
	private static final String TAG_MOVIE_ATTR_ID = "id";
	private static final String TAG_MOVIE_ATTR_NAME = "name";
	private static final String TAG_MOVIE_ATTR_RATING = "rating";
	private static final String TAG_MOVIE_ATTR_CATEGORY1 = "cat1";
	private static final String TAG_MOVIE_ATTR_CATEGORY2 = "cat2";
	private static final String TAG_MOVIE_ATTR_DURATION = "duration";
	private static final String TAG_MOVIE_ATTR_DIRECTOR = "director";
	private static final String TAG_MOVIE_ATTR_CAST = "cast";
	private static final String TAG_MOVIE_ATTR_SYNOPSIS = "synopsis";
	private static final String TAG_MOVIE_ATTR_POSTER = "poster";
	private static final String TAG_MOVIE_ATTR_WEBSITE = "website";
	private static final String TAG_MOVIE_ATTR_IMDB = "imdb";
	private static final String TAG_MOVIE_ATTR_YOUTUBE = "youtube";
	private static final String TAG_MOVIE_ATTR_QUICKTIME = "quicktime";
	private static final String TAG_MOVIE_ATTR_DISTRIBUTOR = "distributor";
	private static final String TAG_MOVIE_ATTR_MONTH = "month";
	private static final String TAG_MOVIE_ATTR_RELEASE = "release";
	private static final String TAG_MOVIE_ATTR_MARATHON = "marathon";
	private static final String TAG_MOVIE_ATTR_CRITIC1 = "critic1";
	private static final String TAG_MOVIE_ATTR_CRITIC2 = "critic2";
	private static final String TAG_MOVIE_ATTR_CRITIC3 = "critic3";
	private static final String TAG_MOVIE_ATTR_RANK = "rank";
	private static final String TAG_MOVIE_ATTR_WEEK = "week";
	private static final String TAG_MOVIE_ATTR_TOTAL = "total";
	private static final String TAG_MOVIE_ATTR_LAST_WEEK = "lastweek";
	
	/**
	 * A sessions feed carries one date on its root element, plus a movie id, cinema id and times
	 * string on each session element.
	 */
	private static final String TAG_SESSIONS = "sessions";
	private static final String TAG_SESSIONS_ATTR_DATE = "d";
	private static final String TAG_SESSION = "session";
	private static final String TAG_SESSION_ATTR_MOVIE = "movie";
	private static final String TAG_SESSION_ATTR_CINEMA = "cinema";
	private static final String TAG_SESSION_ATTR_TIMES = "times";
	
	/**
	 * Built once per parser; category codes such as cat1='2' are looked up here as Integer keys.
	 */
	private Map<Integer, MovieCategory> categories = MovieCategory.loadAllMoviesCategories();
	
	/**
	 * Eight-digit release dates, e.g. 20120301 parses to 1 March 2012.
	 */
	private SimpleDateFormat releaseDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Six-digit session dates with a two-digit year, e.g. 120303 parses to 3 March 2012.
	 */
	private SimpleDateFormat sessionsDateFormat = new SimpleDateFormat("yyMMdd");
	
	/**
	 * Any failure while parsing, including stream I/O errors, is rethrown as an
	 * IllegalStateException carrying the cause, so callers see a single unchecked type.
	 */
	private Document getDocument(InputStream is) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			TvGuideParser.disableExternalEntities(factory);
			document = factory.newDocumentBuilder().parse(is);
			document.normalize();
		} catch (Throwable e) {
			throw new IllegalStateException("Failed to parse the movie feed XML", e);
		}
		return document;
	}
	
	/**
	 * Cinemas and movies are gathered in document order; a document with neither tag yields a feed
	 * with two empty lists.
	 */
	public MovieFeed parseMoviesAndCinemas(InputStream is) {
		Document document = getDocument(is);
		MovieFeed movieFeed = new MovieFeed();
		
		NodeList cinemas = document.getElementsByTagName(TAG_CINEMA);
		for (int i = 0; i < cinemas.getLength(); i++)
			movieFeed.getCinemas().add(parseCinemaElement((Element) cinemas.item(i)));
		
		NodeList movies = document.getElementsByTagName(TAG_MOVIE);
		for (int i = 0; i < movies.getLength(); i++)
			movieFeed.getMovies().add(parseMovieElement((Element) movies.item(i)));
		
		return movieFeed;
	}
	
	/**
	 * Needs a sessions element, since with none item(0) is null and getAttribute throws
	 * NullPointerException; an unparsable date is rethrown as RuntimeException.
	 */
	public List<MovieCinemaSession> parseSessions(InputStream is) {
		Document document = getDocument(is);
		List<MovieCinemaSession> sessions = new ArrayList<MovieCinemaSession>();
		
		Date date;
		try {
			// Only the first sessions element's d is read, e.g. d='120303' dates every session
			// below to 3 March 2012.
			date = sessionsDateFormat.parse(((Element) document.getElementsByTagName(TAG_SESSIONS).item(0)).getAttribute(TAG_SESSIONS_ATTR_DATE));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		NodeList sessionsNodeList = document.getElementsByTagName(TAG_SESSION);
		for (int i = 0; i < sessionsNodeList.getLength(); i++) {
			Element sessionElement = (Element) sessionsNodeList.item(i);
			MovieCinemaSession session = new MovieCinemaSession();
			// The Movie and Cinema carry only their ids. Times stays the raw string, e.g.
			// '1030,1315,1930', and is not split.
			session.setMovie(new Movie().setMovieID(intAttribute(sessionElement, TAG_SESSION_ATTR_MOVIE)))
					.setCinema(new Cinema().setCinemaID(intAttribute(sessionElement, TAG_SESSION_ATTR_CINEMA)))
					.setDate(date)
					.setTimes(attribute(sessionElement, TAG_SESSION_ATTR_TIMES));
			sessions.add(session);
		}
		return sessions;
	}
	
	/**
	 * The rank comes from the rank attribute, not from document order.
	 */
	public List<Movie> parseBoxOffice(InputStream is) {
		Document document = getDocument(is);
		List<Movie> movies = new ArrayList<Movie>();
		
		NodeList moviesNodeList = document.getElementsByTagName(TAG_MOVIE);
		for (int i = 0; i < moviesNodeList.getLength(); i++) {
			Element movieElement = (Element) moviesNodeList.item(i);
			Movie movie = new Movie();
			// Revenues go through intAttribute, so any value above 2147483647, or any non-digit
			// text, throws NumberFormatException.
			movie.setMovieID(intAttribute(movieElement, TAG_MOVIE_ATTR_ID))
					.setMovieName(attribute(movieElement, TAG_MOVIE_ATTR_NAME))
					.setBoxofficeRankOrder(intAttribute(movieElement, TAG_MOVIE_ATTR_RANK))
					.setBoxofficeWeekNumber(intAttribute(movieElement, TAG_MOVIE_ATTR_WEEK))
					.setBoxofficeTotalRevenues(intAttribute(movieElement, TAG_MOVIE_ATTR_TOTAL))
					.setBoxofficeLastWeekRevenues(intAttribute(movieElement, TAG_MOVIE_ATTR_LAST_WEEK));
			movies.add(movie);
		}
		return movies;
	}
	
	/**
	 * Reads only the fields both listing feeds share; any other attributes on the element are
	 * ignored.
	 */
	public List<Movie> parseNewReleasesAndComingSoon(InputStream is) {
		Document document = getDocument(is);
		List<Movie> movies = new ArrayList<Movie>();
		
		NodeList moviesNodeList = document.getElementsByTagName(TAG_MOVIE);
		for (int i = 0; i < moviesNodeList.getLength(); i++) {
			Element movieElement = (Element) moviesNodeList.item(i);
			Movie movie = new Movie();
			movie.setMovieID(intAttribute(movieElement, TAG_MOVIE_ATTR_ID))
					.setMovieName(attribute(movieElement, TAG_MOVIE_ATTR_NAME))
					.setRating(attribute(movieElement, TAG_MOVIE_ATTR_RATING))
					.setCast(attribute(movieElement, TAG_MOVIE_ATTR_CAST))
					.setPosterURL(attribute(movieElement, TAG_MOVIE_ATTR_POSTER))
					.setCategory1(category(movieElement, TAG_MOVIE_ATTR_CATEGORY1))
					.setCategory2(category(movieElement, TAG_MOVIE_ATTR_CATEGORY2));
			movies.add(movie);
		}
		return movies;
	}
	
	/**
	 * Postcode, phone and area are kept as strings, so leading zeros such as area='02' survive.
	 */
	private Cinema parseCinemaElement(Element cinemaElement) {
		Cinema cinema = new Cinema();
		cinema.setCinemaID(intAttribute(cinemaElement, TAG_CINEMA_ATTR_ID));
		cinema.setCinemaName(attribute(cinemaElement, TAG_CINEMA_ATTR_NAME));
		cinema.setCinemaOwner(attribute(cinemaElement, TAG_CINEMA_ATTR_OWNER));
		cinema.setStreetAddress(attribute(cinemaElement, TAG_CINEMA_ATTR_ADDRESS));
		cinema.setSuburb(attribute(cinemaElement, TAG_CINEMA_ATTR_SUBURB));
		cinema.setPostCode(attribute(cinemaElement, TAG_CINEMA_ATTR_POSTCODE));
		cinema.setPhoneNumber(attribute(cinemaElement, TAG_CINEMA_ATTR_PHONE));
		cinema.setAreaCode(attribute(cinemaElement, TAG_CINEMA_ATTR_AREA));
		cinema.setStateCode(attribute(cinemaElement, TAG_CINEMA_ATTR_STATE));
		return cinema;
	}
	
	/**
	 * Reads every venue-film attribute; release is handled separately because it needs date
	 * parsing.
	 */
	private Movie parseMovieElement(Element movieElement) {
		Movie movie = new Movie();
		movie.setMovieID(intAttribute(movieElement, TAG_MOVIE_ATTR_ID))
				.setMovieName(attribute(movieElement, TAG_MOVIE_ATTR_NAME))
				.setRating(attribute(movieElement, TAG_MOVIE_ATTR_RATING))
				.setCategory1(category(movieElement, TAG_MOVIE_ATTR_CATEGORY1))
				.setCategory2(category(movieElement, TAG_MOVIE_ATTR_CATEGORY2))
				.setDuration(intAttribute(movieElement, TAG_MOVIE_ATTR_DURATION))
				.setDirector(attribute(movieElement, TAG_MOVIE_ATTR_DIRECTOR))
				.setCast(attribute(movieElement, TAG_MOVIE_ATTR_CAST))
				.setSynopsis(attribute(movieElement, TAG_MOVIE_ATTR_SYNOPSIS))
				.setPosterURL(attribute(movieElement, TAG_MOVIE_ATTR_POSTER))
				.setOfficialWebSiteURL(attribute(movieElement, TAG_MOVIE_ATTR_WEBSITE))
				.setImdbURL(attribute(movieElement, TAG_MOVIE_ATTR_IMDB))
				.setYoutubeURL(attribute(movieElement, TAG_MOVIE_ATTR_YOUTUBE))
				.setQuicktimeTrailerURL(attribute(movieElement, TAG_MOVIE_ATTR_QUICKTIME))
				.setDistributor(attribute(movieElement, TAG_MOVIE_ATTR_DISTRIBUTOR))
				.setMonth(attribute(movieElement, TAG_MOVIE_ATTR_MONTH))
				.setMarathon(attribute(movieElement, TAG_MOVIE_ATTR_MARATHON))
				.setCritic1(attribute(movieElement, TAG_MOVIE_ATTR_CRITIC1))
				.setCritic2(attribute(movieElement, TAG_MOVIE_ATTR_CRITIC2))
				.setCritic3(attribute(movieElement, TAG_MOVIE_ATTR_CRITIC3));
		// A film without release keeps a null date, while a present but malformed value, e.g.
		// '2012-03-01', is rethrown as RuntimeException.
		if (movieElement.hasAttribute(TAG_MOVIE_ATTR_RELEASE)) {
			try {
				movie.setReleaseDate(releaseDateFormat.parse(movieElement.getAttribute(TAG_MOVIE_ATTR_RELEASE)));
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		return movie;
	}
	
	// an absent attribute leaves the field unset (null)
	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
	
	// an absent attribute leaves the field unset (0)
	private static int intAttribute(Element element, String name) {
		// Present but non-numeric text, e.g. duration='n/a', throws NumberFormatException.
		return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : 0;
	}
	
	private MovieCategory category(Element element, String name) {
		// An unknown code yields null from the map; a non-numeric code throws
		// NumberFormatException from Integer.valueOf.
		return element.hasAttribute(name) ? categories.get(Integer.valueOf(element.getAttribute(name))) : null;
	}
}
