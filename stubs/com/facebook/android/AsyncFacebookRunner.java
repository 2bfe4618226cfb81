/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: no network; request hands the
 * listener at once a response naming the graph path and the posted message.
 */
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, Bundle params, String httpMethod, BaseRequestListener listener) {
		// Calls the listener at once on the caller's thread, unlike the SDK, which runs the
		// request on another thread.
		listener.onComplete("{\"path\":\"" + graphPath + "\",\"message\":\"" + params.getString("message") + "\"}");
	}
}
