/*
 * Main screen that wraps the web fragment and decides which url it shows. onCreate picks a WeChat
 * pay result from the intent first, then a saved url, then the configured start url; loadUrl
 * creates the fragment lazily and posts the actual load to a main-thread handler. The current url
 * is saved both to the instance bundle and to SharedPreferences, so a pay return can reload that
 * page and then run the JavaScript callback built from the result. Network failures show a bundled
 * error page and a blocking dialog, and onStart retries the failed url after the user comes back
 * from the wireless settings.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.zalrotix.eshop.components.ExitDialogBuilder;
import com.zalrotix.eshop.config.Global;
import com.zalrotix.eshop.log.Logger;
import com.zalrotix.eshop.pay.wxpay.WxPayResult;
import com.zalrotix.eshop.util.PhoneInfo;
import com.zalrotix.eshop.webkit.ExtWebKitUtils;
import com.zalrotix.eshop.webkit.ExtWebView;
import com.zalrotix.eshop.webkit.ExtWebViewClient;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;

/**
 * The main activity for this application
 * 
 * Should be in a state of loading a corresponding url for starting and payment callback
 */
public class HomeActivity extends BaseAutoOrientionActivity {

	private static final String KEY_CURRENT_URL = "currentUrl";
	/**
	 * Request code for file chooser results; onActivityResult routes it to chromeClient.
	 */
	public static final int FILECHOOSER_RESULTCODE = 48;
	public static final int REQ_OPTION = 49;

	/**
	 * Preferences file holding the last saved url between process launches.
	 */
	public static final String SP_SECT_SESSION = "sessionData";

	public static final String KEY_SP_JSSNIPET = "jscallback";

	static final String TAG = "MyHomeActivity";

	/**
	 * Default when no url was saved; onCreate treats it as "nothing to resume".
	 */
	private static final String EMPTY_URL = "about:blank";

	private ExtWebViewFragment webFragment = null;
	private ExtWebChromeClient chromeClient = null;

	/**
	 * The handler works within context of this activity, whose looper working thread is main ui thread as well.
	 */
	private Handler mHandler = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Falls back to plannedUrl when the fragment reports nothing, as when the page has not
		// loaded yet.
		String currentUrl = null;
		if (webFragment != null) {
			currentUrl = webFragment.getCurrentUrl();
		}
		if (currentUrl == null || currentUrl.trim().length() == 0) {
			currentUrl = this.plannedUrl;
		}
		Log.i(TAG, "save: " + currentUrl);
		outState.putString(KEY_CURRENT_URL, currentUrl);
		super.onSaveInstanceState(outState);
		// save to a preferences
		SharedPreferences sp = getSharedPreferences(SP_SECT_SESSION, Context.MODE_PRIVATE);
		// Also persisted because handlePayResult reads the url from preferences rather than from a
		// bundle.
		sp.edit().putString(KEY_CURRENT_URL, currentUrl).commit();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getString(KEY_CURRENT_URL) != null) {
			Log.i(TAG, "restore: " + savedInstanceState.getString(KEY_CURRENT_URL));
			// Marks this as a resume so a fragment created by loadUrl keeps session cookies; if
			// onCreate already built the fragment, this load reuses it.
			this.isPassiveResume = true;
			this.loadUrl(savedInstanceState.getString(KEY_CURRENT_URL), null);
		}
	}

	public void hideSplash() {
		// The flag makes repeated taps no-ops once the splash is gone.
		if (!splashHidden) {
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(1000);
			findViewById(R.id.splashContainer).startAnimation(anim);
			findViewById(R.id.container).startAnimation(new AlphaAnimation(0.0f, 1.0f));
			findViewById(R.id.splashContainer).setVisibility(View.GONE);
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			splashHidden = true;
		}
	}

	private void handlePayResult(Intent intent) {
		// Only intents carrying the wxPayResult bundle are handled; others are ignored.
		if (intent != null && intent.getBundleExtra("wxPayResult") != null) {
			// skip reload previous url
			this.isPassiveResume = true;
			WxPayResult wxPayResult = new WxPayResult(new PayResp(intent.getBundleExtra("wxPayResult")));
			final String jsSnipet = wxPayResult.toPayResult().getJsCallSnipet();
			// check current page, to redirect and load it
			String url = getSharedPreferences(SP_SECT_SESSION, Context.MODE_PRIVATE).getString(KEY_CURRENT_URL, EMPTY_URL);
			Log.i(TAG, "Return from WeiXin Pay: loadUrl : " + url);
			Log.i(TAG, "CallBack: " + jsSnipet);
			// in any case, if a web view exists, we just send out a js call back
			if (webFragment != null) {
				Log.i(TAG, "WebViewExists: and loaded: " + webFragment.getCurrentUrl());
				if (webFragment.getCurrentUrl() != null && webFragment.getCurrentUrl().equals(url)) {
					this.jsCallBack(jsSnipet);
					return;
				}
			}
			this.loadUrl(url, new Runnable() {

				@Override
				public void run() {
					HomeActivity.this.jsCallBack(jsSnipet, 1000);
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		handlePayResult(intent);
	}

	/**
	 * The planned loaded url, until actually loaded
	 */
	private String plannedUrl;

	/**
	 * Url that failed to load and the view it failed in, recorded so onStart can reload it after
	 * network settings.
	 */
	private String wvErrorPage;

	private WebView wvView;

	/**
	 * When true, the next fragment created by loadUrl keeps previous session cookies; only the
	 * restore and pay-result paths set it.
	 */
	private boolean isPassiveResume;

	public void loadUrl(final String url, final Runnable callBack) {
		Log.i(TAG, "loadUrl" + url);
		plannedUrl = url;
		// The fragment and the handler are created together here, so mHandler stays null until the
		// first loadUrl.
		if (webFragment == null) {
			webFragment = new ExtWebViewFragment(isPassiveResume);
			mHandler = new DummyHandler();
			// replace: a recreated activity gets its old fragment back from the framework
			getFragmentManager().beginTransaction().replace(R.id.container, webFragment).commit();
		}
		// The load is deferred to the main looper so the transaction can proceed first; if the
		// fragment still has no view then, it only records the url.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				webFragment.loadUrl(url, callBack);
			}
		});
	}

	/**
	 * Does nothing before the first loadUrl because mHandler is still null; the snippet is passed
	 * to the fragment's loadUrl like a page url.
	 */
	private void jsCallBack(final String jsSnipet, int delayMillis) {
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (webFragment != null) {
						Log.i(TAG, "loading js callback " + jsSnipet);
						webFragment.loadUrl(jsSnipet);
					}
				}
			}, delayMillis);
		}
	}

	public void jsCallBack(String jsSnipet) {
		this.jsCallBack(jsSnipet, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate: with Bundle: " + (savedInstanceState == null) + " : " + savedInstanceState);
		phoneInfo = new PhoneInfo(this);
		setContentView(R.layout.activity_home);

		// Upgrade check and splash tap wiring run only on a fresh start, not after recreation.
		if (savedInstanceState == null) {
			if (!upgradeChecked) {
				checkUpgradeInBackGround(true);
				// Static, so the silent check happens at most once per process even when the
				// activity is recreated.
				upgradeChecked = true;
			}
			findViewById(R.id.ivSplashCenterArea).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSplash();
					Log.d(TAG, "Try hiding splash");
				}
			});
		}

		if (!phoneInfo.isNetworkConnected()) {
			showNetworkIssueDialog(null, 0, null, null);
		}

		// Branch order matters: a pay result wins over saved state, and saved state wins over the
		// configured start url.
		if (this.getIntent() != null && this.getIntent().getBundleExtra("wxPayResult") != null) {
			handlePayResult(this.getIntent()); // this operation will re load previous url and do the callback if you are currently in previous url
		} else if (savedInstanceState != null && !EMPTY_URL.equals(savedInstanceState.getString(KEY_CURRENT_URL, EMPTY_URL))) {
			Log.i(TAG, "Resume from previous saved status" + savedInstanceState.getString(KEY_CURRENT_URL));
			isPassiveResume = true;
			this.loadUrl(savedInstanceState.getString(KEY_CURRENT_URL), null);
		} else {
			Logger.getLogger(getClass()).i("Initial a new page");
			String url = PrefFragment.getCurrentConfiguredUrl(this);
			this.loadUrl(url, null);
		}
	}

	static boolean upgradeChecked = false;

	private void checkUpgradeInBackGround(boolean isSilentCheck) {
		try {
			new SysUpdate(this, "EShopAndroid", this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName, isSilentCheck).start();
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set by doNetworkDiagnose, so this runs when returning from the system wireless settings.
		if (inNetworkErrorProcessing) {
			// because the activity is resumed after network exception processing
			if (phoneInfo.isNetworkConnected()) {
				if (wvView != null) {
					wvView.loadUrl(wvErrorPage);
					// Cleared after the retry so a later error dialog does not reuse a stale view.
					wvView = null;
					wvErrorPage = null;
				}
				inNetworkErrorProcessing = false;
			} else {
				showNetworkIssueDialog(null, 0, null, null);
			}
		}
	}

	/**
	 * Every error code maps to the same bundled asset; the result is also compared against history
	 * entries in showNetworkIssueDialog.
	 */
	private String getLocalErrorPage(int errorCode) {
		return "file:///android_asset/www/404.html";
	}

	private boolean splashHidden = false;
	private PhoneInfo phoneInfo = null;
	private boolean inNetworkErrorProcessing;
	private Dialog pendingNetworkIssueDialog = null;

	public void showNetworkIssueDialog(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, "PageError: " + failingUrl);
		// Only one network dialog is kept; an earlier one is dismissed before a new one is built.
		if (pendingNetworkIssueDialog != null) {
			dismissAndClearPendingDialog();
		}
		// A call without a view during settings processing reuses the recorded view and failing
		// url.
		if (view == null && inNetworkErrorProcessing && wvView != null) {
			// somehow lose of event, we get arguments directly from our own records
			view = wvView;
			failingUrl = wvErrorPage;
		}
		if (view != null) {
			wvView = view;
			wvErrorPage = failingUrl;
			// The failing page is replaced by the local error page while its url is kept in
			// wvErrorPage.
			view.loadUrl(getLocalErrorPage(errorCode));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("网络异常，无法正确与服务器联系");
		builder.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the whole process, not just this activity.
				System.exit(-1);
			}
		});

		builder.setNeutralButton("设置网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doNetworkDiagnose();
			}

		});

		// In debug builds this positive button may be replaced below, since a builder keeps only
		// the last positive button set.
		if (Global.isDebugMode()) {
			// only in debug, we have such config
			builder.setPositiveButton("选择服务器", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					goOptionSettings();
				}
			});
		}
		if (view != null) {
			final WebView targetView = view;
			final String targetUrl = failingUrl;
			((ExtWebViewClient) ((ExtWebView) view).getWebViewClient()).printBackForwardList(view.copyBackForwardList());
			// Retry is offered only when history exists and its first entry is not the local error
			// page itself.
			if (view.copyBackForwardList().getSize() > 0 && !view.copyBackForwardList().getItemAtIndex(0).getUrl().equals(getLocalErrorPage(errorCode))) {

				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						targetView.loadUrl(targetUrl);
						((ExtWebViewClient) ((ExtWebView) targetView).getWebViewClient()).printBackForwardList(targetView.copyBackForwardList());
					}
				});
			}
		}
		Dialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user must pick one of the buttons.
		dlg.setCancelable(false);
		dlg.show();
		setPendingDialog(dlg);
	}

	/**
	 * Synchronized with setPendingDialog on the activity instance; it assumes a dialog is pending
	 * and is only called after a null check.
	 */
	protected synchronized void dismissAndClearPendingDialog() {
		pendingNetworkIssueDialog.dismiss();
		pendingNetworkIssueDialog = null;
	}

	synchronized void setPendingDialog(Dialog dlg) {
		pendingNetworkIssueDialog = dlg;
	}

	private void doNetworkDiagnose() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		// Set after launching settings so onStart knows to retry or re-show the dialog on return.
		inNetworkErrorProcessing = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		// The server option is only available in debug mode, matching the debug-only dialog
		// button.
		if (!Global.isDebugMode()) {
			menu.removeItem(R.id.actionOption);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.actionExit:
			ExitDialogBuilder.getBuilder(this).create().show();
			return true;
		case R.id.actionOption:
			goOptionSettings();
			return true;
		case R.id.actionCheckUpgrade:
			checkUpgradeInBackGround(false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void goOptionSettings() {
		startActivityForResult(new Intent(this, PrefActivity.class), REQ_OPTION);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 carries a scan result; the code is read from the "code" extra.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String code = intent.getExtras().getString("code");

			// the scanned code is quoted as a JS string literal
			webFragment.loadUrl("javascript:$(document).trigger('scan',[" + JSONObject.quote(code) + "]);");
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			chromeClient.notifyFileChoosed(resultCode, intent);
		} else if (requestCode == REQ_OPTION && resultCode == Activity.RESULT_OK) {
			// config changed, reload
			ExtWebKitUtils.clearWebViewData(getApplicationContext());
			if (webFragment != null) {
				webFragment.loadUrl(PrefFragment.getCurrentConfiguredUrl(this));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void setWebChromeClient(ExtWebChromeClient webChromeClient) {
		// Must be set before a file chooser result arrives, since onActivityResult calls it
		// without a null check.
		this.chromeClient = webChromeClient;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ExtWebKitUtils.resumeCookieSync();
	}

	@Override
	protected void onPause() {
		// Cookie sync is paused before the superclass pause and resumed after the superclass
		// resume.
		ExtWebKitUtils.pauseCookieSync();
		super.onPause();
	}

	/**
	 * Adds nothing to Handler; the no-argument constructor binds it to the looper of the thread
	 * running loadUrl.
	 */
	static class DummyHandler extends Handler {

	}

}
