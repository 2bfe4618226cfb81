/*
 * Stand-in for the Facebook Android SDK's Facebook class: a plain sign-in that always succeeds.
 * authorize hands the listener onComplete with an empty Bundle, posted to the main thread
 * (as a finished sign-in dialog would be), so the caller's code after authorize has run first.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
