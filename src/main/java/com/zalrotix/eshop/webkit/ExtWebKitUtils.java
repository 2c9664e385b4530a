package com.zalrotix.eshop.webkit;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Cookie, storage, cache and proxy helpers for the app's web views.
 */
public class ExtWebKitUtils {

	public static void prepareCookieSyncManager(Context context) {
		CookieSyncManager.createInstance(context);
	}

	public static void triggerCookieSync() {
		CookieSyncManager.getInstance().sync();
	}

	public static void resumeCookieSync() {
		CookieSyncManager.getInstance().startSync();
	}

	public static void pauseCookieSync() {
		CookieSyncManager.getInstance().stopSync();
	}

	public static void clearSessionCookies() {
		CookieManager.getInstance().removeSessionCookies(null);
	}

	/**
	 * Removes the web view's cookies, web storage and cache.
	 */
	public static void clearWebViewData(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
		new WebView(context).clearCache(true);
	}

	/**
	 * Sends the web traffic through the proxy at host:port.
	 */
	public static void setProxy(WebView webView, String host, int port, String applicationClassName) {
		String portValue = String.valueOf(port);
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", portValue);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", portValue);
	}
}
