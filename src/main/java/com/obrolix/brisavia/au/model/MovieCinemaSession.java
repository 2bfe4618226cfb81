/*
 * Holds one screening entry: a movie at a cinema on a date, with its times as one unparsed string.
 * Every setter returns this, so MovieFeedParser can chain them while building a session.
 */
package com.obrolix.brisavia.au.model;

import java.util.Date;

public class MovieCinemaSession {
	private Movie movie;
	private Cinema cinema;
	private Date date;
	/**
	 * Kept exactly as the feed gives it, e.g. '1030,1315,1930'.
	 */
	private String times;
	
	public Movie getMovie() {
		return movie;
	}
	public MovieCinemaSession setMovie(Movie movie) {
		this.movie = movie;
		return this;
	}
	public Cinema getCinema() {
		return cinema;
	}
	public MovieCinemaSession setCinema(Cinema cinema) {
		this.cinema = cinema;
		return this;
	}
	public Date getDate() {
		return date;
	}
	public MovieCinemaSession setDate(Date date) {
		this.date = date;
		return this;
	}
	public String getTimes() {
		return times;
	}
	public MovieCinemaSession setTimes(String times) {
		this.times = times;
		return this;
	}
}
