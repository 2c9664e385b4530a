/*
 * Hosts the app's main web view inside a fragment and also acts as the Cordova interface that
 * plugins call back into. onCreateView inflates the layout through a Cordova-aware context, wires
 * the custom web and chrome clients and a JavaScript bridge named "app", picks a phone or pad user
 * agent, sets storage and caching, and may clear session cookies or apply a configured proxy. Url
 * loads that arrive before the view exists are only remembered in plannedUrl, which getCurrentUrl
 * falls back to. Results of activities started for a plugin go back to that plugin, and onDestroy
 * releases the client and the Cordova view.
 */
package com.zalrotix.eshop;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.log.Logger;
import com.zalrotix.eshop.webkit.ExtWebKitUtils;
import com.zalrotix.eshop.webkit.ExtWebView;
import com.zalrotix.eshop.webkit.ExtWebViewClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

/**
 * The fragment implementing like an enhanced webview, as well as Cordova Client
 */
public class ExtWebViewFragment extends Fragment implements CordovaInterface {

	private static final String TAG = ExtWebViewFragment.class.getName();
	private static final Logger logger = Logger.getLogger(ExtWebViewFragment.class);

	/**
	 * Passed to setUserAgentString, so it replaces the whole default user agent rather than being
	 * appended; the pad value is chosen by isTablet.
	 */
	public static final String UA_PHONE_CLIENT = "AndroidPhone:Eshop-Client";

	public static final String UA_PAD_CLIENT = "AndroidPad:Eshop-Client";

	/**
	 * When false, onCreateView clears session cookies before any page loads; the no-arg
	 * constructor sets it to true.
	 */
	private boolean keepSessionData;

	// Plugin to call when activity result is reached
	protected CordovaPlugin activityResultCallback = null;

	// The keepRunning value saved while waiting for an activity result
	protected boolean activityResultKeepRunning;

	/**
	 * Filled by a cast in onCreateView, so the hosting activity must be a HomeActivity or view
	 * creation throws.
	 */
	private HomeActivity mActivity = null;

	/**
	 * Cleared by startActivityForResult whenever a plugin asks for a result; the previous value is
	 * saved in activityResultKeepRunning first.
	 */
	protected boolean keepRunning = true;
	/**
	 * Last url given to loadUrl, kept even when the web view does not exist yet so getCurrentUrl
	 * can still report it.
	 */
	private String plannedUrl;

	private WebView webView = null;
	private ExtWebViewClient webViewClient = null;

	/**
	 * The client is told first and the reference dropped, then the view is destroyed only if it is
	 * a CordovaWebView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webViewClient != null) {
			webViewClient.handleDestroyed();
			webViewClient = null;
		}
		if (webView != null && webView instanceof CordovaWebView) {
			((CordovaWebView) webView).handleDestroy();
		}
	}

	/**
	 * Size class of at least large counts as a tablet: a large or xlarge screen gets the pad
	 * agent, while a normal one, which ranks below large, gets the phone agent.
	 */
	private boolean isTablet() {
		int screenLayout = getResources().getConfiguration().screenLayout;
		return (screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views inflated from this inflater are created with a CordovaContext built from the
		// activity and this fragment instead of the plain activity context.
		LayoutInflater localInflater = inflater.cloneInContext(new CordovaContext(this.getActivity(), this));

		mActivity = (HomeActivity) getActivity();

		View rootView = localInflater.inflate(R.layout.fragment_home, container, false);
		// The layout's view must be an ExtWebView for this cast to succeed.
		webView = (ExtWebView) rootView.findViewById(R.id.mainWebView);

		webViewClient = new ExtWebViewClient(mActivity);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ExtWebChromeClient(mActivity));
		Log.e(HomeActivity.TAG, "+++++++" + webView.getSettings().getUserAgentString());

		webView.addJavascriptInterface(new WebAppInterface(this.getActivity()), "app");

		// A scale of 0 leaves the initial zoom to the WebView's default.
		webView.setInitialScale(0);

		WebSettings webSettings = webView.getSettings();

		webSettings.setUserAgentString(isTablet() ? UA_PAD_CLIENT : UA_PHONE_CLIENT);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		// Must run before pages load so the application cache has a directory to write to.
		setCachePath(webSettings);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadsImagesAutomatically(true);

		if (!keepSessionData) {
			// start without previous session cookies
			ExtWebKitUtils.clearSessionCookies();
		}

		// The proxy is applied only when a host is configured; a missing port falls back to 8080.
		if (Configuration.get("eshop.proxy.host") != null) {
			ExtWebKitUtils.setProxy(webView, Configuration.get("eshop.proxy.host"), Configuration.getInt("eshop.proxy.port", 8080), null);
		}

		return rootView;
	}

	/**
	 * Prefers external cache storage and falls back to the internal cache dir when external
	 * storage is unavailable, then uses a webCache subfolder of it.
	 */
	private void setCachePath(WebSettings webSettings) {
		File appCache = this.getActivity().getExternalCacheDir();
		if (appCache == null) {
			appCache = this.getActivity().getCacheDir();
		}
		// Example: a cache dir of /x/cache yields /x/cache/webCache.
		File f = new File(appCache.getAbsolutePath() + File.separator + "webCache/");
		if (!f.exists()) {
			f.mkdir();
		}
		// Checked again because mkdir can fail; in that case no cache path is set and the WebView
		// keeps its default.
		if (f.exists()) {
			webSettings.setAppCachePath(f.getAbsolutePath());
		}
	}

	/**
	 * Called when a message is sent to plugin.
	 * 
	 * @param id The message id
	 * @param data The message data
	 * @return Object or null
	 */
	@Override
	public Object onMessage(String id, Object data) {
		// No message is handled here; every id returns null.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * A cached pool that plugins get from getThreadPool; it creates threads on demand and reuses
	 * idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities that return results
		if (command != null) {
			this.keepRunning = false;
		}

		// Start activity
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Default keeps session cookies; HomeActivity uses the other constructor with its resume flag.
	 */
	public ExtWebViewFragment() {
		this.keepSessionData = true;
	}

	public ExtWebViewFragment(boolean keepSessionData) {
		this.keepSessionData = keepSessionData;
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	/**
	 * With a live view the callback is handed to the client together with the url before the load
	 * starts; with no view only plannedUrl changes and the callback is dropped.
	 */
	public void loadUrl(String url, final Runnable callBack) {
		plannedUrl = url;
		if (webView != null) {
			// Shared static flag reset before each navigation made through this method.
			WebAppInterface.isIndex = false;
			if (callBack != null) {
				webViewClient.registerOneshotPageHook(url, callBack);
			}
			webView.loadUrl(url);
		}

	}

	/**
	 * Prefers the url the web view reports and returns plannedUrl when that is null or blank, as
	 * before the first page commits.
	 */
	public String getCurrentUrl() {
		String url;
		if (webView != null) {
			url = webView.getUrl();
			if (url != null && url.trim().length() > 0) {
				return url;
			}
		}
		return plannedUrl;

	}
}
