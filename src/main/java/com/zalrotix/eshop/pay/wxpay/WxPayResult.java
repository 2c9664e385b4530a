/*
 * Maps the payment SDK's PayResp into a PayResult and takes the serial number from extData.
 */
package com.zalrotix.eshop.pay.wxpay;

import com.zalrotix.eshop.pay.IRawPayResult;
import com.zalrotix.eshop.pay.PayResult;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WxPayResult implements IRawPayResult{
	private PayResult pr = new PayResult();
	
	public WxPayResult(PayResp payResponse){
		pr.setResultCode(PayResult.RES_PENDING);
		pr.setSn(payResponse.extData);
		// errCode 0 means success, -1 server error and -2 local error; any other code keeps the
		// pending value set above.
		switch (payResponse.errCode) {
		case -2:
			  pr.setResultCode(PayResult.RES_LOCAL_ERROR);
			break;
		case -1:
			  pr.setResultCode(PayResult.RES_SVR_ERROR);
			break;
		case 0:
		      pr.setResultCode(PayResult.RES_SUCCESS);
			break;
		default:
			// 使用之前定义的值
			break;
		}
	}

	@Override
	public PayResult toPayResult() {
		return pr;
	}

}
