/*
 * Carries one film's listing details, links, critic texts and box office figures as plain fields,
 * with no logic beyond access. Every setter returns the movie, so a record can be built in one
 * chained expression. The class does not override equals or hashCode, so two Movie objects are
 * equal only when they are the same instance.
 */
package com.obrolix.brisavia.au.model;

import java.util.Date;

public class Movie {
	/**
	 * Defaults to 0 until set, and toString prints that 0 for a movie whose ID was never assigned.
	 */
	private int movieID;
	private String movieName;	
	private String rating;
	/**
	 * The two category slots hold MovieCategory objects rather than IDs, for example entries from
	 * MovieCategory.loadAllMoviesCategories. Either one stays null until set.
	 */
	private MovieCategory category1;
	private MovieCategory category2;
	private String marathon;
	private String timesInCinema;
	private String dayInCinema;
	/**
	 * setReleaseDate stores the caller's Date reference, so later changes to that object show
	 * through getReleaseDate.
	 */
	private Date releaseDate;
	/**
	 * Defaults to 0 until set, so an unset duration cannot be told apart from a real zero.
	 */
	private int duration;
	private String posterURL;
	private String officialWebSiteURL;
	private String imdbURL;
	private String youtubeURL;
	private String quicktimeTrailerURL;
	private String cast;
	private String synopsis;
	private String critic1;
	private String critic2;
	private String critic3;
	private String distributor;
	private String month;
	private String director;
	
	/**
	 * The box office figures share the int range, topping out near 2.1 billion, and they too read
	 * 0 until set.
	 */
	private int boxofficeWeekNumber;
	private int boxofficeTotalRevenues;
	private int boxofficeLastWeekRevenues;
	private int boxofficeRankOrder;
	
	
	public int getMovieID() {
		return movieID;
	}
	public Movie setMovieID(int movieID) {
		this.movieID = movieID;
		return this;
	}
	public String getMovieName() {
		return movieName;
	}
	public Movie setMovieName(String movieName) {
		this.movieName = movieName;
		return this;
	}
	public String getRating() {
		return rating;
	}
	public Movie setRating(String rating) {
		this.rating = rating;
		return this;
	}	
	public MovieCategory getCategory1() {
		return category1;
	}
	public Movie setCategory1(MovieCategory category1) {
		this.category1 = category1;
		return this;
	}
	public MovieCategory getCategory2() {
		return category2;
	}	
	public Movie setCategory2(MovieCategory category2) {
		this.category2 = category2;
		return this;
	}
	public String getMarathon() {
		return marathon;
	}	
	public Movie setMarathon(String marathon) {
		this.marathon = marathon;
		return this;
	}
	public String getTimesInCinema() {
		return timesInCinema;
	}	
	public Movie setTimesInCinema(String timesInCinema) {
		this.timesInCinema = timesInCinema;
		return this;
	}	
	public String getDayInCinema() {
		return dayInCinema;
	}	
	public Movie setDayInCinema(String dayInCinema) {
		this.dayInCinema = dayInCinema;
		return this;
	}	
	public Date getReleaseDate() {
		return releaseDate;
	}	
	public Movie setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
		return this;
	}	
	public int getDuration() {
		return duration;
	}	
	public Movie setDuration(int duration) {
		this.duration = duration;
		return this;
	}
	public String getPosterURL() {
		return posterURL;
	}	
	/**
	 * The parameter name differs from the field name, but the value is stored in posterURL.
	 */
	public Movie setPosterURL(String moviePosterURL) {
		this.posterURL = moviePosterURL;
		return this;
	}
	public String getOfficialWebSiteURL() {
		return officialWebSiteURL;
	}
	public Movie setOfficialWebSiteURL(String officialWebSiteURL) {
		this.officialWebSiteURL = officialWebSiteURL;
		return this;
	}
	public String getImdbURL() {
		return imdbURL;
	}
	public Movie setImdbURL(String imdbURL) {
		this.imdbURL = imdbURL;
		return this;
	}
	public String getYoutubeURL() {
		return youtubeURL;
	}
	public Movie setYoutubeURL(String youtubeURL) {
		this.youtubeURL = youtubeURL;
		return this;
	}
	public String getQuicktimeTrailerURL() {
		return quicktimeTrailerURL;
	}
	public Movie setQuicktimeTrailerURL(String quicktimeTrailerURL) {
		this.quicktimeTrailerURL = quicktimeTrailerURL;
		return this;
	}
	public String getCast() {
		return cast;
	}
	public Movie setCast(String cast) {
		this.cast = cast;
		return this;
	}
	public String getSynopsis() {
		return synopsis;
	}
	public Movie setSynopsis(String synopsis) {
		this.synopsis = synopsis;
		return this;
	}
	public String getCritic1() {
		return critic1;
	}
	public Movie setCritic1(String critic1) {
		this.critic1 = critic1;
		return this;
	}
	public String getCritic2() {
		return critic2;
	}
	public Movie setCritic2(String critic2) {
		this.critic2 = critic2;
		return this;
	}
	public String getCritic3() {
		return critic3;
	}
	public Movie setCritic3(String critic3) {
		this.critic3 = critic3;
		return this;
	}
	public String getDistributor() {
		return distributor;
	}
	public Movie setDistributor(String distributor) {
		this.distributor = distributor;
		return this;
	}
	public String getMonth() {
		return month;
	}
	public Movie setMonth(String month) {
		this.month = month;
		return this;
	}
	public String getDirector() {
		return director;
	}
	public Movie setDirector(String director) {
		this.director = director;
		return this;
	}
	public int getBoxofficeWeekNumber() {
		return boxofficeWeekNumber;
	}
	public Movie setBoxofficeWeekNumber(int boxofficeWeekNumber) {
		this.boxofficeWeekNumber = boxofficeWeekNumber;
		return this;
	}
	public int getBoxofficeTotalRevenues() {
		return boxofficeTotalRevenues;
	}
	public Movie setBoxofficeTotalRevenues(int boxofficeTotalRevenues) {
		this.boxofficeTotalRevenues = boxofficeTotalRevenues;
		return this;
	}
	public int getBoxofficeLastWeekRevenues() {
		return boxofficeLastWeekRevenues;
	}
	
	public Movie setBoxofficeLastWeekRevenues(int boxofficeLastWeekRevenues) {
		this.boxofficeLastWeekRevenues = boxofficeLastWeekRevenues;
		return this;
	}
	public int getBoxofficeRankOrder() {
		return boxofficeRankOrder;
	}
	
	public Movie setBoxofficeRankOrder(int boxofficeRankOrder) {
		this.boxofficeRankOrder = boxofficeRankOrder;
		return this;
	}
	
	/**
	 * Only the ID appears in the text, so two movies with the same ID print identically whatever
	 * their other fields hold.
	 */
	@Override
	public String toString() {
		String description = "";
		description += " MovieID = " + getMovieID() + " - ";
		return description;
	}
		
}
