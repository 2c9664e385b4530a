package com.zalrotix.eshop.pay;

/**
 * 支付行为引导器
 * 主要负责
 *  1、传入支付字串
 *  2、传出支付序列号
 *
 */
public interface INativePaySupport {
	/**
	 * 设置payString
	 * */
	void setPayParam(String paramString);
	
	/**
	 * 取出支付流水号
	 * */
	String getPaySn();
}
