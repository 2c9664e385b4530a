/*
 * Stand-in for the Alipay SDK's PayTask. A billing service is not rebuilt here: every payment
 * answers unpaid, as cancelled by the user (resultStatus 6001), in the SDK's documented form
 * resultStatus={...};memo={...};result={...}. Only a test's own call to setResultStatus gives
 * another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String STATUS_CANCELLED = "6001";

	private static volatile String resultStatus = STATUS_CANCELLED;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the status that the next payments answer with.
	 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		String status = resultStatus;
		String memo = STATUS_CANCELLED.equals(status) ? "用户中途取消" : "";
		String result = STATUS_CANCELLED.equals(status) ? "" : orderInfo;
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
