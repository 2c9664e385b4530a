/*
 * Carries one payment outcome (serial number, result code, extra text) and renders it as a
 * JavaScript URL that fires a jQuery 'pay' event on the page.
 */
package com.zalrotix.eshop.pay;

import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringEscapeUtils;

public class PayResult {
	public static int RES_SUCCESS = 1;
	public static int RES_PENDING = 0;
	public static int RES_LOCAL_ERROR = -1;
	public static int RES_SVR_ERROR = -10;
	
	private String sn;							//支付流水
	private int resultCode;
	private String extraMessage;
	
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getExtraMessage() {
		return extraMessage;
	}
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}
	
	/**
	 * Builds javascript:$(document).trigger('pay', [code, sn, json]), where sn and the JSON are
	 * escaped for a JS string literal; e.g. code 1 and sn A1 give ['1','A1', '<escaped JSON of all
	 * three fields>'].
	 */
	public String getJsCallSnipet(){
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("resultCode", resultCode);
		jsonObj.addProperty("sn", sn);
		jsonObj.addProperty("extraMessage", extraMessage);
		return "javascript:$(document).trigger('pay', ['"+ resultCode + "','" + StringEscapeUtils.escapeEcmaScript(sn) + "', '"+StringEscapeUtils.escapeEcmaScript(jsonObj.toString())+"'])";
	}
}
