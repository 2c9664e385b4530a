/*
 * Stand-in for Apache Cordova's CordovaPlugin (the old org.apache.cordova.api line the app imports
 * is not served): the one member the app calls.
 */
package org.apache.cordova.api;

import android.content.Intent;

public class CordovaPlugin {

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
