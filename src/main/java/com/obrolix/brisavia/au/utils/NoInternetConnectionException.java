/*
 * Checked exception that FileRetriever throws when no network is connected.
 */
package com.obrolix.brisavia.au.utils;

public class NoInternetConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoInternetConnectionException(String message) {
		super(message);
	}
}
