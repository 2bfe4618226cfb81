/*
 * Pairs the cinemas and movies of one feed; the getters return the live lists, which the parser
 * fills directly.
 */
package com.obrolix.brisavia.au.model;

import java.util.ArrayList;
import java.util.List;

public class MovieFeed {
	private List<Cinema> cinemas = new ArrayList<Cinema>();
	private List<Movie> movies = new ArrayList<Movie>();
	
	public List<Cinema> getCinemas() {
		return cinemas;
	}
	public List<Movie> getMovies() {
		return movies;
	}
}
