/*
 * Builds a FileRetriever with credentials and fetches from the test feed host. A missing file must
 * raise an IOException and meta.xml must give a stream with data. With the shadowed network first
 * disconnected and then absent, every fetch must raise NoInternetConnectionException.
 */
package com.obrolix.brisavia.au.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrolix.brisavia.au.AppTestBase;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The feeds' download: no network, a missing file. */
public class FileRetrieverTest extends AppTestBase {
	private static final String META = "http://www.feeds-host.example/datafeeds/apps/movies/meta.xml";

	@Test
	public void failsWithoutNetworkAndOnMissingFile() throws Exception {
		FileRetriever retriever = new FileRetriever(app, "user", "password");
		try {
			retriever.retrieveStream("http://www.feeds-host.example/datafeeds/apps/movies/missing.xml");
			fail("404");
		} catch (IOException expected) {
		}
		// read() returns -1 only at the end of the stream, so this passes only if meta.xml has at
		// least one byte.
		assertTrue(retriever.retrieveStream(META).read() >= 0);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertNoInternet(retriever);
		// Having no active network at all is checked apart from having a disconnected one.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNoInternet(retriever);
	}

	private static void assertNoInternet(FileRetriever retriever) throws IOException {
		try {
			retriever.retrieveStream(META);
			fail("no network");
		} catch (NoInternetConnectionException expected) {
		}
	}
}
