/*
 * Opens an HTTP stream for a URL, sending Basic credentials fixed at construction. retrieveStream
 * first checks the active network and throws NoInternetConnectionException when none is connected,
 * then sends the request. Any status outside 200–299 disconnects, logs and throws IOException;
 * otherwise the caller receives the body stream and must close it.
 */
package com.obrolix.brisavia.au.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileRetriever {
	private Context context;
	private String user;
	private String password;
	
	public FileRetriever(Context context, String user, String password) {
		this.context = context;
		this.user = user;
		this.password = password;
	}
	
	public InputStream retrieveStream(String url) throws IOException, NoInternetConnectionException {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			throw new NoInternetConnectionException("No internet connection to retrieve " + url);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// user:password is UTF-8 encoded, then Base64'd without line breaks, e.g. user a and
		// password b give "YTpi".
		String credentials = Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
		connection.setRequestProperty("Authorization", "Basic " + credentials);
		// getResponseCode sends the request and blocks until the status line arrives.
		int responseCode = connection.getResponseCode();
		if (responseCode < 200 || responseCode > 299) {
			connection.disconnect();
			Log.e("FileRetriever", "HTTP " + responseCode + " for " + url);
			throw new IOException("Failed to retrieve " + url + ": HTTP " + responseCode);
		}
		return connection.getInputStream();
	}
}
