package com.zalrotix.eshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** The update check and download, against the update server stand-in on this machine; the app is EShopAndroid 1.0. */
public class UpdateTest extends AppTestBase {
	private static final String UP_TO_DATE = "您的应用是最新版本！";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private final byte[] apk = new byte[300 * 1024];

	@Before
	public void startUpdateServer() throws Exception {
		server = UpdateServer.start(0, folder.getRoot());
		configure("eshop.upgradeUrl.0=http://127.0.0.1:" + server.getAddress().getPort() + "/checkVersion");
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
	}

	@After
	public void stopUpdateServer() {
		server.stop(0);
	}

	private void hold(String name) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), apk);
	}

	private static boolean updateOffered() {
		AlertDialog dialog = latestAlert();
		return dialog != null && dialog.isShowing() && "发现新版本，请更新！".equals(shadowOf(dialog).getMessage().toString());
	}

	private static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void silentCheckAtStartOffersTheNewVersionAndTheDownloadInstallsIt() throws Exception {
		hold("EShopAndroid-0.9.apk");
		hold("EShopAndroid-1.10.apk");
		hold("EShopAndroid-1.9.apk");
		HomeActivity.upgradeChecked = false;
		startHome(null);
		waitUntil(UpdateTest::updateOffered);
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> peekStarted() != null);
		Intent install = peekStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNotEquals(UP_TO_DATE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkFromTheMenuOffersTheNewVersionWithoutTheUpToDateToast() throws Exception {
		hold("EShopAndroid-1.1.apk");
		HomeActivity home = startHome(null).get();
		shadowOf(home).clickMenuItem(R.id.actionCheckUpgrade);
		waitUntil(UpdateTest::updateOffered);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertNotEquals(UP_TO_DATE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkFromTheMenuSaysWhenTheAppIsUpToDate() throws Exception {
		hold("EShopAndroid-1.0.apk");
		hold("Other-2.0.apk");
		HomeActivity home = startHome(null).get();
		shadowOf(home).clickMenuItem(R.id.actionCheckUpgrade);
		waitUntil(() -> UP_TO_DATE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, latestAlert());
	}

	@Test
	public void failedDownloadAndFailedCheckSaySo() throws Exception {
		hold("EShopAndroid-2.0.apk");
		HomeActivity home = startHome(null).get();
		shadowOf(home).clickMenuItem(R.id.actionCheckUpgrade);
		waitUntil(UpdateTest::updateOffered);
		server.stop(0);
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "下载安装升级应用失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, peekStarted());
		shadowOf(home).clickMenuItem(R.id.actionCheckUpgrade);
		waitUntil(() -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
