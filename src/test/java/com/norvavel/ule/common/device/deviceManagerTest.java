/*
 * Checks deviceManager under Robolectric. It covers the session ID derived from the ANDROID_ID,
 * the Wi-Fi MAC or the IMEI, and the user-agent, query and JSON strings built from the screen
 * size, SDK level, build fields and active network. Each case first sets the shadowed system
 * services, then calls deviceManager.init, and reads the results through static fields and
 * getters.
 */
package com.norvavel.ule.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class deviceManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sessionIdPrefersAndroidIdThenMacThenImei() {
		// A non-empty ANDROID_ID is appended unchanged after the fixed prefix.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		deviceManager.init(app);
		assertEquals("android1ott000abc", deviceManager.getSessionID());

		// With ANDROID_ID empty, the ID falls back to the shadow's default Wi-Fi MAC.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		deviceManager.init(app);
		assertEquals("android1ott0000000020000000000", deviceManager.getSessionID());

		// Once the MAC is blanked too, the IMEI is used, and it appears as its String.hashCode
		// after the prefix.
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress("");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		deviceManager.init(app);
		assertEquals("android1ott000" + "860000000000001".hashCode(), deviceManager.getSessionID());
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp")
	public void deviceInfoFormats() throws Exception {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMNET");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(mobile);
		deviceManager.init(app);
		String sid = deviceManager.SessionID;
		// RX and RY come from the w1280dp-h720dp qualifier; 35 is the SDK level this run reports.
		assertEquals("Platform:Android,SDK_INT:35,DeviceID:" + sid + ",RX:1280,RY:720",
				deviceManager.UAforTomeGame());
		assertEquals("P:Android|R:1280*720|MSV:35|M:robolectric", deviceManager.UAFORTOMGAME());
		// Only a prefix is compared because the ip value that follows is not fixed here.
		assertTrue(deviceManager.QUERYDeviceInfo().startsWith(
				"&SesID=" + sid + "&l1num=&androidID=&imei=&imsi=&nwt=0&enki=cmnet&mac=02:00:00:00:00:00&ip="));
		String json = deviceManager.JSONDeviceInfo();
		// In the JSON form, empty numbers appear as "0" instead of empty, and the MAC is given as
		// its hashCode.
		assertTrue(json, json.startsWith("{SesID:\"" + sid + "\",l1num:\"0\",imei:\"0\",imsi:\"0\",nwt:\"0\",enki:\"cmnet\",mac:\""
				+ "02:00:00:00:00:00".hashCode() + "\","));
		assertTrue(json, json.endsWith(",MNFCT:\"robolectric\",USR:\"unknown\"}"));
		// The active network set above is TYPE_MOBILE.
		assertTrue(deviceManager.isMobileNet());
		assertEquals(app.getCacheDir(), deviceManager.internalcachepath);
	}
}
