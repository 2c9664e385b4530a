/*
 * Exposes methods that page JavaScript in a WebView calls through @JavascriptInterface: toasts, QR
 * scanning, an index-page flag, the exit dialog and native payment. nativePay branches on the
 * plugin type. The Alipay path runs PayTask on a new thread and sends the PayResult to
 * PaySupportHandler. The WeChat path builds a PayReq from the parsed parameters and sends it
 * through IWXAPI, or reports a local error straight to JavaScript through HomeActivity.jsCallBack.
 * The casts assume mContext is an Activity, and a HomeActivity on the callback paths.
 */
package com.zalrotix.eshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.com.bizunited.qrscan.CaptureActivity;

import com.alipay.sdk.app.PayTask;
import com.zalrotix.eshop.components.ExitDialogBuilder;
import com.zalrotix.eshop.log.Logger;
import com.zalrotix.eshop.pay.INativePaySupport;
import com.zalrotix.eshop.pay.PayResult;
import com.zalrotix.eshop.pay.PaySupportHandler;
import com.zalrotix.eshop.pay.alipay.AliPayResult;
import com.zalrotix.eshop.pay.alipay.AliPaySupport;
import com.zalrotix.eshop.pay.wxpay.WxPaySupport;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface {
	
	private static Logger log = Logger.getLogger(WebAppInterface.class);
	
	/** 支付宝支付插件类型标识 */
	private static final String ALIPAY_MOBILE = "alipayMobilePlugin";
	/** 微信支付插件类型标识 */
	private static final String WXPAY_MOBILE = "weiXinPlugin";
	
	private static final String TAG = "WxPay";
	
	/**
	 * Static, so it is shared by every instance; index() sets it and nothing here clears it.
	 */
	public static boolean isIndex = false; 
	
	public Context mContext;

	private Handler mHandler = null;
	
	private IWXAPI wxapi;
	
	public WebAppInterface(Context c) {
		mContext = c;
		// The handler binds to the constructing thread's Looper; the Alipay worker thread delivers
		// results through it.
		mHandler = new PaySupportHandler(mContext);
		wxapi = WXAPIFactory.createWXAPI(mContext, null); 
	}
	
	@JavascriptInterface
	public boolean toast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		return true;
	}
	
	@JavascriptInterface
	public void scanQRCode() {
		// Both scan variants use request code 0, so the Activity's result handling cannot tell
		// them apart by code.
		Intent qrcodeIntent = new Intent(mContext, CaptureActivity.class);
		((Activity) mContext).startActivityForResult(qrcodeIntent, 0);
	}
	
	@JavascriptInterface
	public void scanQRCode(String args) {
		Intent qrcodeIntent = new Intent(mContext, CaptureActivity.class);
		qrcodeIntent.putExtra("args", args);
		((Activity) mContext).startActivityForResult(qrcodeIntent, 0);
	}
	
	@JavascriptInterface
	public void index() {
		isIndex = true;	
	}
	
	@JavascriptInterface
	public void exit() {
		ExitDialogBuilder.getBuilder(mContext).create().show();
	}
	
	@JavascriptInterface
	public void nativePay(String paymentPluginType, final String extraParamsStr, final String paymentSn) {
		if (ALIPAY_MOBILE.equalsIgnoreCase(paymentPluginType)) {
			// The serial number is read from the plugin after setPayParam and captured for the
			// worker thread, which tags the PayResult with it before handing it to mHandler as
			// SDK_PAY_RESULT.
			final INativePaySupport aliPlugin = new AliPaySupport();
			aliPlugin.setPayParam(extraParamsStr);
			final String sn = aliPlugin.getPaySn();
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask payTask = new PayTask((Activity) mContext);
					log.d("AliPay: payment params: " + extraParamsStr);
					String result = payTask.pay(extraParamsStr);
					log.d("AliPay: result: " + result);
					Message msg = new Message();
					msg.what = PaySupportHandler.SDK_PAY_RESULT;
					PayResult pr = new AliPayResult(result).toPayResult();
					pr.setSn(sn);
					msg.obj = pr;
					mHandler.sendMessage(msg);
				}
			};
			
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (WXPAY_MOBILE.equalsIgnoreCase(paymentPluginType)) {
			// The plugin only receives the raw parameters; the request fields come from
			// parseWxParams.
			INativePaySupport wxPlugin = new WxPaySupport();
			wxPlugin.setPayParam(extraParamsStr);
			Map<String, String> payParams = parseWxParams(extraParamsStr);
			PayReq req = new PayReq();
            req.appId = payParams.get("appid");
            req.partnerId = payParams.get("partnerid");
            req.prepayId = payParams.get("prepayid");
            req.nonceStr = payParams.get("noncestr");
            req.timeStamp = payParams.get("timestamp");
            req.packageValue = payParams.get("package");
            req.sign = payParams.get("sign");
            // extData carries out_trade_no, the same value used as the serial number on the error
            // path below.
            req.extData	= payParams.get("out_trade_no");
            
            if (checkWxSupported()) {
            	// The app id from the parameters is registered just before the request is sent.
            	wxapi.registerApp(payParams.get("appid"));
                wxapi.sendReq(req);
            } else {
            	PayResult pr = new PayResult();
            	pr.setResultCode(PayResult.RES_LOCAL_ERROR);
            	pr.setSn(payParams.get("out_trade_no"));
            	pr.setExtraMessage("微信未安装或版本过低");
            	Toast.makeText(mContext, "支付失败：微信未安装或版本过低", Toast.LENGTH_SHORT).show();
            	((HomeActivity) mContext).jsCallBack(pr.getJsCallSnipet());
            }
		} else {
			Toast.makeText(mContext, "不支持的支付插件：" + paymentPluginType, Toast.LENGTH_SHORT).show();
			// JavaScript is called back only when a non-blank paymentSn is given; otherwise the
			// user only sees the toast.
			if (paymentSn != null && paymentSn.trim().length() > 0) {
				PayResult pr = new PayResult();
            	pr.setResultCode(PayResult.RES_LOCAL_ERROR);
            	pr.setSn(paymentSn);
            	pr.setExtraMessage("不支持的支付插件");
            	((HomeActivity) mContext).jsCallBack(pr.getJsCallSnipet());
			}
		}
	}
	
	private boolean checkWxSupported() {
		// Requires WeChat to be installed and its reported API level to reach a fixed minimum.
		return wxapi.isWXAppInstalled() && wxapi.getWXAppSupportAPI() >= 0x22000001;
	}
	
	/**
	 * Splits on "&", then on the first "=", and strips the first and last character of each value,
	 * e.g. appid="wx1"&sign="ab" gives appid→wx1 and sign→ab. Pairs without "=" are skipped, and a
	 * value shorter than one character after trimming throws and is dropped. For a repeated key
	 * the last value wins.
	 */
	private Map<String, String> parseWxParams(String extraParams) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String[] params = extraParams.split("&");
		for (String param : params) {
			int eqIdx = param.indexOf("=");
			if (eqIdx != -1) {
				try {
				String key = param.substring(0, eqIdx).trim();
				String value = param.substring(eqIdx + 1).trim();
				value = value.substring(1, value.length() -1);
				paramsMap.put(key, value);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
		return paramsMap;
	}
}
