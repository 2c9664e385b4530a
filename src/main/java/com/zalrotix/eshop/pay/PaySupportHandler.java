/*
 * Handler that turns an SDK_PAY_RESULT message carrying a PayResult into a JavaScript call on
 * HomeActivity; any other message code, including SDK_PAY_CHECK, is ignored.
 */
package com.zalrotix.eshop.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrotix.eshop.HomeActivity;

public class PaySupportHandler extends Handler{
	public static final int SDK_PAY_RESULT = 0;
	public static final int SDK_PAY_CHECK = 1;
	
	/**
	 * Must be a HomeActivity, because handleMessage casts it.
	 */
	private Context mContext;
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_PAY_RESULT:
			PayResult payResult = (PayResult)msg.obj;
			((HomeActivity)mContext).jsCallBack(payResult.getJsCallSnipet());
			break;
		default:
			break;
		}
	}

	public PaySupportHandler(Context mContext) {
		super();
		this.mContext = mContext;
	}
}
