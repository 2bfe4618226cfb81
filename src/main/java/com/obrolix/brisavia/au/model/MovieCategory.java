/*
 * Pairs a numeric category ID with its display name, and builds the fixed table of known film
 * categories that movies can refer to.
 */
package com.obrolix.brisavia.au.model;

import java.util.HashMap;
import java.util.Map;

public class MovieCategory {
	private int categoryID;
	private String categoryName;

	public int getCategoryID() {
		return categoryID;
	}
	
	public MovieCategory setCategoryID(int categoryID) {
		this.categoryID = categoryID;
		return this;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public MovieCategory setCategoryName(String categoryName) {
		this.categoryName = categoryName;
		return this;
	}
	
	/**
	 * Builds a new HashMap on every call, so a caller can change its copy without affecting other
	 * callers. The keys match each entry's categoryID and run from 2 to 9, so a lookup for any
	 * other ID, such as 0 or 1, returns null.
	 */
	public static Map<Integer, MovieCategory> loadAllMoviesCategories() {
		Map<Integer, MovieCategory> moviesCategories = new HashMap<Integer, MovieCategory>();
		moviesCategories.put(new Integer(2), new MovieCategory().setCategoryID(2).setCategoryName("Drama"));
		moviesCategories.put(new Integer(3), new MovieCategory().setCategoryID(3).setCategoryName("Comedy"));
		moviesCategories.put(new Integer(4), new MovieCategory().setCategoryID(4).setCategoryName("Action"));
		moviesCategories.put(new Integer(5), new MovieCategory().setCategoryID(5).setCategoryName("Thriller/Horror"));
		moviesCategories.put(new Integer(6), new MovieCategory().setCategoryID(6).setCategoryName("Family"));
		moviesCategories.put(new Integer(7), new MovieCategory().setCategoryID(7).setCategoryName("Sci-fi"));
		moviesCategories.put(new Integer(8), new MovieCategory().setCategoryID(8).setCategoryName("Special Interest, Foreign or Art"));
		moviesCategories.put(new Integer(9), new MovieCategory().setCategoryID(9).setCategoryName("Multi Features"));
		return moviesCategories;
	}

}
