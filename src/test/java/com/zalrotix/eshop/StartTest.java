package com.zalrotix.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;

import com.zalrotix.eshop.config.Global;
import com.zalrotix.eshop.log.Configuration;
import com.zalrotix.eshop.log.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final File appDir = new File(Environment.getExternalStorageDirectory(), "shindoomall");

	private String log() throws Exception {
		return new String(Files.readAllBytes(new File(appDir, "eshop.log").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void externalConfigurationOverridesAssetsAndLoggingGoesToOneFile() throws Exception {
		assertTrue(Global.isDebugMode());
		assertEquals(SHOP_URL, Configuration.get("eshop.homeUrl.0"));
		appDir.mkdirs();
		Files.write(new File(appDir, "configuration.properties").toPath(), "debugMode=false\neshop.homeUrl.0=http://127.0.0.1:9090/\n".getBytes());

		app.onCreate();
		assertFalse(Global.isDebugMode());
		assertEquals("http://127.0.0.1:9090/", Configuration.get("eshop.homeUrl.0"));
		assertEquals("http://localhost:8080/eshop/", Configuration.get("eshop.homeUrl.1"));
		Logger.getLogger(StartTest.class).i("configured twice");
		String log = log();
		assertEquals(log.indexOf("configured twice"), log.lastIndexOf("configured twice"));
		assertTrue(log.contains("INFO  [com.zalrotix.eshop.StartTest] configured twice"));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			app.onCreate();
			RuntimeException crash = new RuntimeException("crash in test");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			assertTrue(log().contains("uncaught exception:"));
			assertTrue(log().contains("java.lang.RuntimeException: crash in test"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void webDataIsClearedOnlyWhenTheVersionCodeChanges() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(SHOP_URL, "cart=1; Max-Age=3600");
		app.onCreate();
		assertNotNull(cookies.getCookie(SHOP_URL));

		app.getSharedPreferences("APP_INFO", 0).edit().putInt("LAST_VERSION_CODE", 0).commit();
		app.onCreate();
		assertNull(cookies.getCookie(SHOP_URL));
		assertEquals(1, app.getSharedPreferences("APP_INFO", 0).getInt("LAST_VERSION_CODE", 0));
	}

	@Test
	public void splashTapGoesOnAtOnceToTheAreaScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long start = System.currentTimeMillis();
		splash.findViewById(R.id.ivSplashCenterArea).performClick();
		waitUntil(splash::isFinishing);
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals(AreaActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashGoesOnOnceAfterFiveSecondsAlsoWhenRecreated() throws Exception {
		long start = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
		Thread.sleep(4500);
		assertFalse(splash.isFinishing());
		waitUntil(splash::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(AreaActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	@Test
	public void sichuanHidesTheAreaPanelAndOpensTheShop() {
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
		area.findViewById(R.id.sichuan).performClick();
		assertEquals(View.GONE, area.findViewById(R.id.activity_area).getVisibility());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
