/*
 * Parses a parameter string into a map and returns its out_trade_no as the serial number, or an
 * empty string when it is absent.
 */
package com.zalrotix.eshop.pay.wxpay;

import com.zalrotix.eshop.log.Logger;
import com.zalrotix.eshop.pay.INativePaySupport;

import java.util.HashMap;
import java.util.Map;

public class WxPaySupport implements INativePaySupport{
	private Map<String, String> paramsMap = new HashMap<String, String>();
	Logger logger = Logger.getLogger(WxPaySupport.class);

	@Override
	public void setPayParam(String paramString) {
		logger.i("WxPay String: " + paramString);
		String[] params = paramString.split("&");
		for(String param : params){
			int eqIdx  = param.indexOf("=");
			if(eqIdx != -1){
				try {
					// Splits at the first '=', so values may contain '='; the first and last
					// characters are dropped as quotes, e.g. k = "12" gives 12, and a value under
					// two characters throws and is skipped.
					String key = param.substring(0, eqIdx).trim();
					String value = param.substring(eqIdx + 1).trim();
					value = value.substring(1, value.length() -1);
					paramsMap.put(key, value);
				} catch (IndexOutOfBoundsException e) {
					// 发生错误的对儿不会设入
				}
			}
		}
	}

	@Override
	public String getPaySn() {
		String sn = paramsMap.get("out_trade_no");
		if(sn == null){
			sn=  "";
		}
		return sn;
	}
}
