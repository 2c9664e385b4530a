/*
 * Stand-in for the WeChat SDK's PayReq (the old com.tencent.mm.sdk line the app imports is not
 * served): the fields of a pay request that the app sets.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
