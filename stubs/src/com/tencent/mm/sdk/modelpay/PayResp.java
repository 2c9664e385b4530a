/*
 * Stand-in for the WeChat SDK's PayResp (the old com.tencent.mm.sdk line the app imports is not
 * served): WeChat's pay answer, read from the extras it hands back, "errCode" and "extData".
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

public class PayResp {
	public static final String KEY_ERR_CODE = "errCode";
	public static final String KEY_EXT_DATA = "extData";

	public int errCode;
	public String extData;

	public PayResp(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		extData = bundle.getString(KEY_EXT_DATA);
	}
}
