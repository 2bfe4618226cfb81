/*
 * Stand-in for the Facebook Android SDK's DialogError (a sign-in dialog failure); never raised here.
 */
package com.facebook.android;

public class DialogError extends Exception {
}
