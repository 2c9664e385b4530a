/*
 * Stand-in for Apache Cordova's CordovaWebView (the old line the app imports is not served):
 * a plain WebView with the one member the app calls.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
	}

	/**
	 * Releases the web view.
	 */
	public void handleDestroy() {
		destroy();
	}
}
