/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: only what the app calls
 * (DEVICE_ID_EMULATOR, Builder.addTestDevice, Builder.build); it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
