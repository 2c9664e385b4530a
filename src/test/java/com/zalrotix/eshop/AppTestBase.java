package com.zalrotix.eshop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.webkit.ExtWebView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: a started shop, the page's view of it, and waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String SHOP_URL = "http://127.0.0.1:8080/eshop/";

	@Before
	public void resetAppState() {
		HomeActivity.upgradeChecked = true;
		WebAppInterface.isIndex = false;
	}

	static ActivityController<HomeActivity> startHome(Intent intent) {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** The shop's web view: the last one added to the container, the one on top. */
	static ExtWebView webView(Activity activity) {
		ViewGroup container = activity.findViewById(R.id.container);
		return (ExtWebView) container.getChildAt(container.getChildCount() - 1);
	}

	/** What the app last handed the web view: a page, or a javascript: call to the page. */
	static String lastUrl(Activity activity) {
		ShadowLooper.idleMainLooper();
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		latestAlert().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void configure(String properties) throws Exception {
		Configuration.config(new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8)));
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
