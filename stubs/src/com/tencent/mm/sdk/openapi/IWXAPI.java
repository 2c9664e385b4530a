/*
 * Stand-in for the WeChat SDK's IWXAPI (the old com.tencent.mm.sdk line the app imports is not
 * served): the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();
}
