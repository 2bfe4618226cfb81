/*
 * Stand-in for the Facebook SDK sample's BaseRequestListener: the base of the app's request
 * listeners, which implement onComplete(String response).
 */
package com.facebook.android;

public abstract class BaseRequestListener {
	public abstract void onComplete(String response);
}
