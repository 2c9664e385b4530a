/*
 * Reads device and network facts through Android system services: the phone number and device id
 * from telephony, a carrier name from the subscriber id, the Wi-Fi MAC (upper-cased as a hardware
 * signature), and connectivity state. The telephony and Wi-Fi managers are fetched once in the
 * constructor. getIMEI, getMAC and the connectivity checks instead look the services up again from
 * the stored context on each call.
 */
package com.zalrotix.eshop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class PhoneInfo {
	public static final int PHONE_NUMBER = 1;
	public static final int IMEI = 2;

	private String IMSI;
	private String MAC;

	private Context cxt;

	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;

	/**
	 * Rebuilt on every getPhoneInfo call and keyed by PHONE_NUMBER (1) and IMEI (2).
	 */
	private HashMap<Integer, String> phoneMap;

	public PhoneInfo(Context context) {
		this.cxt = context;
		telephonyManager = (TelephonyManager) (context
				.getSystemService(Context.TELEPHONY_SERVICE));
		wifiManager = (WifiManager) (context
				.getSystemService(Context.WIFI_SERVICE));
	}

	private String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	private String getDeviceId() {
		return telephonyManager.getDeviceId();
	}

	public HashMap<Integer, String> getPhoneInfo() {
		phoneMap = new HashMap<Integer, String>();
		phoneMap.put(PHONE_NUMBER, getNativePhoneNumber());
		phoneMap.put(IMEI, getDeviceId());
		return phoneMap;
	}

	// 获取手机服务商信息
	public String getProvidersName() {
		String ProvidersName = "N/A";
		// Any exception here, such as a null subscriber id or a missing permission, leaves the
		// default N/A.
		try {
			IMSI = telephonyManager.getSubscriberId();
			// IMSI号前面3位460是国家，紧接着后面2位01是中国联通的代码，00是中国移动，03是中国电信
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	/**
	 * Gives the same value as the private getDeviceId, but through a freshly looked-up
	 * TelephonyManager.
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String getMAC() {
		WifiManager wifiManager = (WifiManager) cxt
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// Also stores the address in the MAC field.
		MAC = info.getMacAddress();
		return MAC;

	}

	/**
	 * 返回大写的MAC，作为sig传递；没有MAC时返回空串
	 * 
	 * @return String
	 */
	public String getHwSignature() {
		// getMAC runs twice here, and each run queries the Wi-Fi service; e.g. ab:cd:ef:00:11:22
		// becomes AB:CD:EF:00:11:22.
		return getMAC() == null ? "" : getMAC().toUpperCase();
	}

	/**
	 * 网络是否已经连通检查。
	 */
	public boolean isNetworkConnected() {
		// Every connectivity check returns false when no context was given; getConnectedType
		// returns -1 in that case.
		boolean result = false;
		if (cxt != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Looks only at the active network: the result is true when that network exists
				// and is available.
				result = mNetworkInfo.isAvailable();
			}
		}
		return result;
	}

	/**
	 * Wifi网络是否联通
	 */
	public boolean isWifiConnected() {
		boolean result = false;
		if (cxt != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager cm = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 获取wifi网络连接的信息
			NetworkInfo mWiFiNetworkInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Uses the Wi-Fi network's connection even when another network is the active one.
			if (mWiFiNetworkInfo != null) {
				result = mWiFiNetworkInfo.isConnected();
			}
		}
		return result;
	}

	/**
	 * Mobile网络是否连通
	 */
	public boolean isMobileConnected() {
		boolean result = false;
		if (cxt != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取net网络连接的信息
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				// Queries the mobile network by type rather than the active network, so this check
				// and isWifiConnected can both be true.
				result = mMobileNetworkInfo.isConnected();
			}
		}
		return result;
	}

	/**
	 * 获取当前连接的网络类型
	 * 
	 * @return 当前可用网络的类型（ConnectivityManager.TYPE_*），没有可用网络时返回-1
	 */
	public int getConnectedType() {
		if (cxt != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 获取网络连接管理的对象
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			// Unlike the Wi-Fi and mobile checks, this uses isAvailable on the active network;
			// e.g. it returns ConnectivityManager.TYPE_WIFI (1) when Wi-Fi is active.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}

		return -1;
	}

}
