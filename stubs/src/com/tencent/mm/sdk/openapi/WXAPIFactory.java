/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the old com.tencent.mm.sdk line the app imports is
 * not served). WeChat is an app of its own, not rebuilt here: the api it gives looks WeChat's
 * package up on this device (it is not installed unless a test installs it; its versionCode is the
 * API level it supports) and hands a pay request to it by starting its activity with the request's
 * fields as extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_PAY = WX_PACKAGE + ".action.PAY";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(PayReq req) {
				Intent intent = new Intent(ACTION_PAY).setPackage(WX_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appId", req.appId);
				intent.putExtra("partnerId", req.partnerId);
				intent.putExtra("prepayId", req.prepayId);
				intent.putExtra("nonceStr", req.nonceStr);
				intent.putExtra("timeStamp", req.timeStamp);
				intent.putExtra("packageValue", req.packageValue);
				intent.putExtra("sign", req.sign);
				intent.putExtra("extData", req.extData);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return getWXAppSupportAPI() > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				try {
					return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}
		};
	}
}
