/*
 * Runs HomeActivity through its page life: start-up with cookie clearing, user agent, progress
 * dialog and splash, proxy set-up, saving and restoring the current URL, network and SSL errors,
 * the back key, the exit and option menus, and the server settings screen. The web view's
 * callbacks are invoked by hand and the loaded URL is read back through the shadow web view, since
 * no page really loads.
 */
package com.zalrotix.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrotix.eshop.config.Global;
import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.webkit.ExtWebView;
import com.zalrotix.eshop.webkit.ExtWebViewClient;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ShopPageTest extends AppTestBase {
	/**
	 * The bundled error page the shop shows when the host can't be reached.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/www/404.html";

	private static ExtWebViewClient client(Activity activity) {
		// The shop's client, whose callbacks the tests call directly.
		return (ExtWebViewClient) webView(activity).getWebViewClient();
	}

	@Test
	public void shopLoadsTheConfiguredUrlWithProgressAndSplash() {
		// A cookie set before start-up must be gone afterwards, which shows that start-up clears
		// the shop's cookies.
		CookieManager.getInstance().setCookie(SHOP_URL, "session=1");
		HomeActivity home = startHome(null).get();
		ExtWebView view = webView(home);
		assertEquals(SHOP_URL, lastUrl(home));
		assertEquals(ExtWebViewFragment.UA_PHONE_CLIENT, view.getSettings().getUserAgentString());
		assertTrue(shadowOf(view).getJavascriptInterface("app") instanceof WebAppInterface);
		assertNull(CookieManager.getInstance().getCookie(SHOP_URL));

		// Page start shows the progress dialog with its loading text and keeps the splash up; page
		// finish hides both and shows the web container.
		client(home).onPageStarted(view, SHOP_URL, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		assertEquals("正在加载中...", ((TextView) progress.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.splashContainer).getVisibility());
		client(home).onPageFinished(view, SHOP_URL);
		assertFalse(progress.isShowing());
		assertEquals(View.GONE, home.findViewById(R.id.splashContainer).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.container).getVisibility());
	}

	/**
	 * The large screen qualifier makes the device count as a pad.
	 */
	@Test
	@Config(qualifiers = "large")
	public void padsGetThePadUserAgent() {
		assertEquals(ExtWebViewFragment.UA_PAD_CLIENT, webView(startHome(null).get()).getSettings().getUserAgentString());
	}

	@Test
	public void tapOnTheSplashHidesIt() {
		HomeActivity home = startHome(null).get();
		home.findViewById(R.id.ivSplashCenterArea).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.splashContainer).getVisibility());
	}

	@Test
	public void proxyIsUsedWhenConfigured() throws Exception {
		configure("eshop.proxy.host=127.0.0.1\neshop.proxy.port=3128");
		// Configuration keys live in a static table that outlives the test, so the host key is
		// removed by reflection, since Configuration offers no remove; the JVM-wide proxy
		// properties are cleared so that later tests run without a proxy.
		Field props = Configuration.class.getDeclaredField("props");
		props.setAccessible(true);
		try {
			startHome(null);
			assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
			assertEquals("3128", System.getProperty("https.proxyPort"));
		} finally {
			((Properties) props.get(null)).remove("eshop.proxy.host");
			for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
				System.clearProperty(key);
			}
		}
	}

	@Test
	public void currentUrlIsSavedAndRestored() {
		ActivityController<HomeActivity> controller = startHome(null);
		webView(controller.get()).loadUrl(SHOP_URL + "cart");
		Bundle saved = new Bundle();
		// The URL is checked after destroy, so it must survive in the session preferences and not
		// just in memory.
		controller.pause().saveInstanceState(saved).stop().destroy();
		assertEquals(SHOP_URL + "cart", RuntimeEnvironment.getApplication()
				.getSharedPreferences(HomeActivity.SP_SECT_SESSION, Context.MODE_PRIVATE).getString("currentUrl", null));

		// Restoring from the saved bundle loads the same page into a single web view, with no
		// second view stacked in the container.
		HomeActivity restored = Robolectric.buildActivity(HomeActivity.class).setup(saved).get();
		assertEquals(SHOP_URL + "cart", lastUrl(restored));
		assertEquals(1, ((ViewGroup) restored.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void offlineAtStartOffersExitSettingsAndServerChoice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at start-up brings up the network alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = startHome(null).get();
		AlertDialog dialog = latestAlert();
		assertEquals("网络异常，无法正确与服务器联系", shadowOf(dialog).getMessage().toString());
		assertEquals("退出程序", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("选择服务器", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void unreachableHostShowsTheErrorPageWithRetryAndReloadsAfterNetworkSettings() {
		ActivityController<HomeActivity> controller = startHome(null);
		HomeActivity home = controller.get();
		ExtWebView view = webView(home);
		shadowOf(view).pushEntryToHistory(SHOP_URL);
		// -2 is WebViewClient's host lookup error: the error page replaces the failed one and a
		// retry dialog appears; retry loads the failed URL, here .../list, again.
		client(home).onReceivedError(view, -2, "host lookup", SHOP_URL + "list");
		assertEquals(ERROR_PAGE, lastUrl(home));
		AlertDialog dialog = latestAlert();
		assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(SHOP_URL + "list", lastUrl(home));

		// A connect error (-6) offers network settings; after coming back from them through
		// restart, the failed URL .../cart is loaded again.
		client(home).onReceivedError(view, -6, "connect", SHOP_URL + "cart");
		click(AlertDialog.BUTTON_NEUTRAL);
		controller.pause().stop().restart().start();
		assertEquals(SHOP_URL + "cart", lastUrl(home));
	}

	@Test
	public void otherErrorsGoBackAndSslErrorsCancel() {
		HomeActivity home = startHome(null).get();
		ExtWebView view = webView(home);
		shadowOf(view).setCanGoBack(true);
		// A timeout (-8) is handled differently: with history available the view goes back once
		// and no alert is shown.
		client(home).onReceivedError(view, -8, "timeout", SHOP_URL + "slow");
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertNull(latestAlert());

		boolean[] cancelled = new boolean[1];
		// The handler records cancel and fails the test on proceed, so an untrusted certificate
		// must be refused.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}

			@Override
			public void proceed() {
				fail("proceeded");
			}
		};
		client(home).onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), SHOP_URL));
		assertTrue(cancelled[0]);
	}

	private static boolean exitDialogShowing() {
		// Checks the message too, since the latest alert may be a different dialog.
		AlertDialog dialog = latestAlert();
		return dialog != null && dialog.isShowing() && "确定要退出程序吗？".equals(shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backGoesBackInHistoryAndAsksOnTheIndexPageOrWithoutHistory() {
		HomeActivity home = startHome(null).get();
		ExtWebView view = webView(home);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// With history, back is consumed by going back one page, and no exit prompt opens.
		shadowOf(view).setCanGoBack(true);
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(exitDialogShowing());

		((WebAppInterface) shadowOf(view).getJavascriptInterface("app")).index();
		// Once the page has called index, back asks to exit even though history is still
		// available.
		view.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertTrue(exitDialogShowing());
		// Cancel closes the prompt and leaves the app running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(exitDialogShowing());

		WebAppInterface.isIndex = false;
		// Off the index page but with no history, back asks to exit as well.
		shadowOf(view).setCanGoBack(false);
		view.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(exitDialogShowing());
	}

	@Test
	public void confirmingTheMenuExitEndsTheApp() {
		HomeActivity home = startHome(null).get();
		assertTrue(shadowOf(home).clickMenuItem(R.id.actionExit));
		assertTrue(exitDialogShowing());
		SecurityManager original = System.getSecurityManager();
		// The replacement manager turns System.exit into an exception so the test JVM keeps
		// running; allowing every permission lets the original manager be put back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(AlertDialog.BUTTON_POSITIVE);
			fail("the app did not end");
		} catch (SecurityException expected) {
			// The status -1 comes from the exit dialog's confirm button.
			assertEquals("exit -1", expected.getMessage());
		} finally {
			System.setSecurityManager(original);
		}
	}

	@Test
	public void optionIsOfferedOnlyInDebugMode() {
		HomeActivity home = startHome(null).get();
		// A fresh menu each time, since onCreateOptionsMenu adds its items to the menu it is
		// given.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.actionOption));
		// With debug mode off, the option item is left out while the upgrade check stays.
		Global.setDebugMode(false);
		menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.actionOption));
		assertNotNull(menu.findItem(R.id.actionCheckUpgrade));
	}

	@Test
	public void customServerIsSavedAndTheShopReloadsFromIt() {
		String custom = "http://127.0.0.1:9090/shop/";
		HomeActivity home = startHome(null).get();
		shadowOf(home).clickMenuItem(R.id.actionOption);
		// The option item opens the settings for a result under REQ_OPTION, which the shop later
		// receives by hand.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.REQ_OPTION, request.requestCode);
		PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, request.intent).setup().get();
		Spinner spinner = pref.findViewById(R.id.spinnerUrlSelect);
		EditText edit = pref.findViewById(R.id.editUrl);
		// The URL field stays disabled until the second spinner entry is chosen, which also fills
		// in a default URL.
		assertFalse(edit.isEnabled());
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		spinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isEnabled());
		assertEquals("http://localhost:8080/eshop/", edit.getText().toString());
		edit.setText(custom);
		pref.findViewById(R.id.buttonPrefSave).performClick();
		assertTrue(pref.isFinishing());

		// A cookie that would outlive the session shows that the server change clears all cookies,
		// not just session ones.
		CookieManager.getInstance().setCookie(SHOP_URL, "cart=1; Max-Age=3600");
		shadowOf(home).receiveResult(request.intent, shadowOf(pref).getResultCode(), null);
		assertEquals(custom, lastUrl(home));
		assertNull(CookieManager.getInstance().getCookie(SHOP_URL));
		// A new start also uses the saved custom server.
		assertEquals(custom, lastUrl(startHome(null).get()));

		Global.setDebugMode(false);
		// Out of debug mode, the configured shop URL wins over the saved custom one.
		assertEquals(SHOP_URL, lastUrl(startHome(null).get()));
	}
}
