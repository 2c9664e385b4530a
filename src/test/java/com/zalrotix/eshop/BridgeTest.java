/*
 * Drives HomeActivity's JavaScript bridge the way the shop page does, and checks what reaches the
 * page through javascript: URLs loaded into the web view, along with toasts, dialogs and started
 * activities. Each test starts a fresh shop in openShop and takes the bridge object registered as
 * "app". Flows that cross activities, such as QR scanning, the WeChat answer and file inputs, are
 * replayed step by step by feeding activity results back by hand.
 */
package com.zalrotix.eshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import cn.com.bizunited.qrscan.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrotix.eshop.pay.PayResult;
import com.zalrotix.eshop.pay.alipay.AliPayResult;
import com.zalrotix.eshop.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page calls the `app` bridge and reads back what the app hands it. */
public class BridgeTest extends AppTestBase {
	/**
	 * Prefix of the call the app makes to raise a pay event on the page; the tests then check the
	 * first two arguments, a quoted result code and the order number.
	 */
	private static final String PAY_EVENT = "javascript:$(document).trigger('pay', [";
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private WebAppInterface app;

	@Before
	public void openShop() {
		controller = startHome(null);
		home = controller.get();
		app = (WebAppInterface) shadowOf(webView(home)).getJavascriptInterface("app");
	}

	@Test
	public void toastIndexAndExit() {
		assertTrue(app.toast("已加入购物车"));
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		app.index();
		assertTrue(WebAppInterface.isIndex);
		// exit only asks; the dialog's confirm button is what would end the process.
		app.exit();
		assertEquals("确定要退出程序吗？", shadowOf(latestAlert()).getMessage().toString());
	}

	/**
	 * Writes a 220 by 220 white PNG into the cache dir and draws a QR code of the text pixel by
	 * pixel when text is given; null gives a blank picture with no code to find.
	 */
	private Uri picture(String text) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 220, 220,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int x = 0; x < 220; x++) {
				for (int y = 0; y < 220; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File file = File.createTempFile("scan", ".png", home.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void scanBringsTheDecodedCodeBackToThePage() throws Exception {
		app.scanQRCode("{\"type\":\"order\"}");
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		// The scanner is started with request code 0, the code under which HomeActivity later
		// takes its result.
		assertEquals(0, scan.requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals("image/*", pick.intent.getType());

		// A blank picture makes the scanner toast and start the image picker again, which the next
		// getNextStartedActivityForResult picks up.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(null)));
		assertEquals("未发现二维码，请重新选择图片", ShadowToast.getTextOfLatestToast());
		pick = shadowOf(capture).getNextStartedActivityForResult();
		// The text holds a space, an apostrophe and non-ASCII characters, to check that it reaches
		// the page intact inside a JSON string.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("商品 A'1")));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("javascript:$(document).trigger('scan',[\"商品 A'1\"]);", lastUrl(home));
	}

	@Test
	public void cancelledPickerEndsTheScanAndThePageGetsNoCode() {
		app.scanQRCode();
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
		// A cancelled scan raises no scan call, so the last URL stays free of it.
		assertFalse(lastUrl(home).contains("scan"));
	}

	@Test
	public void alipayAnswersThePageWithTheResultAndTheOrderNumber() throws Exception {
		app.nativePay("alipayMobilePlugin", "partner=\"2088\"&out_trade_no=\"SN-1\"&total_fee=\"0.01\"", "SN-1");
		// The Alipay answer arrives asynchronously, so the test polls the loaded URL for up to ten
		// seconds.
		waitUntil(() -> lastUrl(home).startsWith(PAY_EVENT));
		// Here the answer carries '-1', followed by SN-1 as the order number.
		assertTrue(lastUrl(home).startsWith(PAY_EVENT + "'-1','SN-1', "));
	}

	@Test
	public void alipayStatusCodesMapToPayResults() {
		// Only 9000, 6001 and 4000 change the result; 8000 and text without a resultStatus part
		// stay pending.
		assertEquals(PayResult.RES_SUCCESS, new AliPayResult("resultStatus={9000};memo={};result={a=\"1\"}").toPayResult().getResultCode());
		assertEquals(PayResult.RES_LOCAL_ERROR, new AliPayResult("resultStatus={6001};memo={取消};result={}").toPayResult().getResultCode());
		assertEquals(PayResult.RES_SVR_ERROR, new AliPayResult("resultStatus={4000};memo={};result={}").toPayResult().getResultCode());
		assertEquals(PayResult.RES_PENDING, new AliPayResult("resultStatus={8000};memo={};result={}").toPayResult().getResultCode());
		assertEquals(PayResult.RES_PENDING, new AliPayResult("not an answer").toPayResult().getResultCode());
	}

	@Test
	public void wechatMissingToastsAndAnswersWithALocalError() {
		// No WeChat package is installed in this test, so the app toasts and answers '-1' at once,
		// with no payment request.
		app.nativePay("weiXinPlugin", "appid=\"wx1\"&prepayid=\"P1\"&out_trade_no=\"SN-2\"", "SN-2");
		assertEquals("支付失败：微信未安装或版本过低", ShadowToast.getTextOfLatestToast());
		assertTrue(lastUrl(home).startsWith(PAY_EVENT + "'-1','SN-2', "));
	}

	@Test
	public void wechatInstalledIsSentThePayRequest() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The test sets a version code on the installed package; with it the app sends the request
		// instead of refusing.
		wechat.versionCode = 0x22000001;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		app.nativePay("weiXinPlugin", "appid=\"wx1\"&prepayid=\"P3\"&package=\"Sign=WXPay\"&out_trade_no=\"SN-3\"", "SN-3");
		Intent request = nextStarted();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("P3", request.getStringExtra("prepayId"));
		assertEquals("Sign=WXPay", request.getStringExtra("packageValue"));
		// The order number travels as extData so that it comes back in WeChat's answer, as
		// wechatAnswer shows.
		assertEquals("SN-3", request.getStringExtra("extData"));
	}

	/**
	 * Runs the pay entry activity on a WeChat-style answer, checks that it finishes at once, and
	 * returns the intent it forwarded to the shop.
	 */
	private static Intent wechatAnswer(int errCode, String sn) {
		Intent answer = new Intent().putExtra("errCode", errCode).putExtra("extData", sn);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
		return nextStarted();
	}

	@Test
	public void wechatAnswerReachesTheRunningShopOnItsPage() {
		String orderPage = SHOP_URL + "order?id=4";
		webView(home).loadUrl(orderPage);
		// The shop is paused and stopped, as it would be while WeChat is in front.
		controller.pause().saveInstanceState(new Bundle()).stop();
		Intent toShop = wechatAnswer(0, "SN-4");
		assertEquals(HomeActivity.class.getName(), toShop.getComponent().getClassName());
		// The forwarded intent reaches the live shop through newIntent, and errCode 0 reaches the
		// page as '1'.
		controller.newIntent(toShop).restart().start().resume();
		assertTrue(lastUrl(home).startsWith(PAY_EVENT + "'1','SN-4', "));
	}

	@Test
	public void wechatAnswerAtAFreshShopReloadsTheSavedPageAndAnswersThere() {
		String orderPage = SHOP_URL + "order?id=5";
		// A fresh shop reloads the saved currentUrl, and the answer waits for that page to finish
		// loading.
		home.getSharedPreferences(HomeActivity.SP_SECT_SESSION, Context.MODE_PRIVATE).edit().putString("currentUrl", orderPage).commit();
		HomeActivity fresh = startHome(wechatAnswer(-1, "SN-5")).get();
		assertEquals(orderPage, lastUrl(fresh));
		// The page's finish is simulated by hand, since the shadow web view loads nothing.
		webView(fresh).getWebViewClient().onPageFinished(webView(fresh), orderPage);
		// Advancing the main looper by a second lets delayed posts run; errCode -1 shows up as
		// '-10'.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(lastUrl(fresh).startsWith(PAY_EVENT + "'-10','SN-5', "));
	}

	@Test
	public void unsupportedPluginToastsAndAnswersOnlyWithAnOrderNumber() {
		// A blank order number gives only the toast: no pay event is raised and the shop URL stays
		// last.
		app.nativePay("unionPayPlugin", "", " ");
		assertEquals("不支持的支付插件：unionPayPlugin", ShadowToast.getTextOfLatestToast());
		assertEquals(SHOP_URL, lastUrl(home));
		// With an order number, the page gets '-1' for it.
		app.nativePay("unionPayPlugin", "", "SN-6");
		assertTrue(lastUrl(home).startsWith(PAY_EVENT + "'-1','SN-6', "));
	}

	@Test
	public void fileInputGetsThePickedFileOrNothing() {
		ExtWebChromeClient chrome = (ExtWebChromeClient) webView(home).getWebChromeClient();
		// One slot per chooser, so each answer can be checked on its own.
		Uri[][] handed = new Uri[2][];
		chrome.onShowFileChooser(webView(home), files -> handed[0] = files, null);
		ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.FILECHOOSER_RESULTCODE, picker.requestCode);
		Uri photo = Uri.parse("content://media/external/images/1");
		shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertArrayEquals(new Uri[] { photo }, handed[0]);

		// Seeding a non-null value makes the null below prove that the callback ran with null, not
		// that it never ran.
		handed[1] = new Uri[0];
		chrome.onShowFileChooser(webView(home), files -> handed[1] = files, null);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(handed[1]);
	}
}
