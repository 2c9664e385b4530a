/*
 * Reads only the resultStatus part of the raw answer and maps three of its codes onto PayResult
 * codes; the PayResult is built once in the constructor and toPayResult returns that same object.
 */
package com.zalrotix.eshop.pay.alipay;

import com.zalrotix.eshop.pay.IRawPayResult;
import com.zalrotix.eshop.pay.PayResult;

/**
 * Turns what PayTask.pay returns, resultStatus={...};memo={...};result={...}, into a PayResult.
 */
public class AliPayResult implements IRawPayResult {
	private PayResult pr = new PayResult();

	/**
	 * Starts as pending so that 8000 (still processing) and unmapped codes keep that result.
	 */
	public AliPayResult(String rawResult) {
		pr.setResultCode(PayResult.RES_PENDING);
		String status = getValue(rawResult, "resultStatus");
		if ("9000".equals(status)) {
			pr.setResultCode(PayResult.RES_SUCCESS);
		} else if ("6001".equals(status)) {
			pr.setResultCode(PayResult.RES_LOCAL_ERROR);
		} else if ("4000".equals(status)) {
			pr.setResultCode(PayResult.RES_SVR_ERROR);
		}
	}

	/**
	 * Splits on ';' and returns the text between "key={" and the closing '}', so
	 * "resultStatus={9000}" gives "9000"; null input or no matching part gives null, which leaves
	 * the result pending.
	 */
	private static String getValue(String rawResult, String key) {
		if (rawResult == null) {
			return null;
		}
		for (String part : rawResult.split(";")) {
			part = part.trim();
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}

	@Override
	public PayResult toPayResult() {
		return pr;
	}
}
