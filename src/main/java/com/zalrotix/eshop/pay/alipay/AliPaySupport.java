/*
 * Reads the order number out of a parameter string of key="value" pairs joined by &.
 */
package com.zalrotix.eshop.pay.alipay;

import com.zalrotix.eshop.pay.INativePaySupport;

import java.util.HashMap;
import java.util.Map;

public class AliPaySupport implements INativePaySupport{
	private Map<String, String> paramMaps;
	
	/**
	 * Keeps only pairs with exactly one '=' and a double-quoted value, and strips the quotes:
	 * a="1"&b=2 yields {a=1}, and null or empty input yields an empty map.
	 */
	private Map<String, String> parseAliParams(String inputStr){
		Map<String, String> paramMap = new HashMap<String, String>();
		if(inputStr == null || inputStr.length() == 0){
			return paramMap;
		}
		for(String kvp : inputStr.split("&")){
			if(kvp == null || kvp.length() <= 1) continue;
			String[] tuple = kvp.split("=");
			if(tuple.length == 2 && tuple[1].matches("\".*\"")){
				paramMap.put(tuple[0], tuple[1].substring(1, tuple[1].length() - 1));
			}
		}
		return paramMap;
	}

	@Override
	public void setPayParam(String paramString) {
		paramMaps = parseAliParams(paramString);
	}

	@Override
	public String getPaySn() {
		// The map is created only in setPayParam, so that call must come first.
		return paramMaps.get("out_trade_no");
	}
}
