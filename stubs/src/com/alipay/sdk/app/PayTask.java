/*
 * Stand-in for the Alipay SDK's PayTask. A billing service is not rebuilt here: every payment
 * answers unpaid, as cancelled by the user (resultStatus 6001), in the SDK's documented form
 * resultStatus={...};memo={...};result={...}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
