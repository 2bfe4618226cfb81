/*
 * Stand-in for the Facebook Android SDK's FacebookError (an error answered by Facebook); never raised here.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
