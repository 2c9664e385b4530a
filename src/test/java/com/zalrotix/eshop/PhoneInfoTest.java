/*
 * Checks PhoneInfo's answers against Robolectric's shadow connectivity, telephony and Wi-Fi
 * services, which each test fills with the values it expects back.
 */
package com.zalrotix.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalrotix.eshop.util.PhoneInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device and network facts. */
public class PhoneInfoTest extends AppTestBase {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Built over the application context; JUnit makes a new test object per method, so each test
	 * gets its own.
	 */
	private final PhoneInfo phone = new PhoneInfo(context);

	/**
	 * Builds a NetworkInfo whose state and detailed state are both CONNECTED or both DISCONNECTED,
	 * with subtype 0.
	 */
	private static NetworkInfo network(int type, boolean available) {
		NetworkInfo.State state = available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, available, state);
	}

	@Test
	public void networkConnectivityAndType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(phone.isNetworkConnected());
		assertTrue(phone.isWifiConnected());
		assertFalse(phone.isMobileConnected());
		assertEquals(ConnectivityManager.TYPE_WIFI, phone.getConnectedType());

		// A disconnected active network counts as offline and its type reads -1, the same as
		// having no active network at all.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, false));
		assertFalse(phone.isNetworkConnected());
		assertEquals(-1, phone.getConnectedType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(phone.isNetworkConnected());
		assertEquals(-1, phone.getConnectedType());
	}

	@Test
	public void providerNameFromTheImsi() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each IMSI's leading digits pick the operator name; a prefix outside the table and a null
		// IMSI both give N/A.
		String[][] cases = { { "460021234567890", "中国移动" }, { "460011234567890", "中国联通" },
				{ "460031234567890", "中国电信" }, { "310260000000000", "N/A" }, { null, "N/A" } };
		for (String[] c : cases) {
			shadowOf(tm).setSubscriberId(c[0]);
			assertEquals(c[1], phone.getProvidersName());
		}
	}

	@Test
	public void imeiNumberMacAndHardwareSignature() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setLine1Number("13800138000");
		assertEquals("356938035643809", phone.getIMEI());
		// getPhoneInfo exposes the same values in a map keyed by PhoneInfo's constants.
		assertEquals("356938035643809", phone.getPhoneInfo().get(PhoneInfo.IMEI));
		assertEquals("13800138000", phone.getPhoneInfo().get(PhoneInfo.PHONE_NUMBER));

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals("0a:1b:2c:3d:4e:5f", phone.getMAC());
		// The hardware signature is the MAC upper-cased, e.g. 0a:1b:... becomes 0A:1B:...; with no
		// MAC it is the empty string while getMAC returns null.
		assertEquals("0A:1B:2C:3D:4E:5F", phone.getHwSignature());
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		assertNull(phone.getMAC());
		assertEquals("", phone.getHwSignature());
	}
}
