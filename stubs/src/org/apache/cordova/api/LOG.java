/*
 * Stand-in for Apache Cordova's LOG (the old org.apache.cordova.api line the app imports is not
 * served): debug logging through android.util.Log.
 */
package org.apache.cordova.api;

import android.util.Log;

public class LOG {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
