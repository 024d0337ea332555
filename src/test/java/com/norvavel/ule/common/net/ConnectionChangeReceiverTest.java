/*
 * Checks how ConnectionChangeReceiver updates deviceManager.networktype, extranetworkinfo and APN,
 * and HttpCommunicationEx.isProxy. One case sends connectivity broadcasts with a shadowed active
 * network. The other removes the active network, serves the preferred APN from a stub content
 * provider registered under the telephony authority, and calls getNetConnectType directly.
 */
package com.norvavel.ule.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.norvavel.ule.common.device.deviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Builds a connected NetworkInfo of the given type; extra is what getExtraInfo returns, here
	 * an APN name or null.
	 */
	private static NetworkInfo network(int type, String extra) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(extra);
		return info;
	}

	private void broadcast(NetworkInfo active) {
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to the receiver before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastUpdatesNetworkTypeAndProxy() {
		// isProxy starts true so the Wi-Fi broadcast can be seen clearing it.
		HttpCommunicationEx.isProxy = true;
		broadcast(network(ConnectivityManager.TYPE_WIFI, null));
		assertEquals(ConnectivityManager.TYPE_WIFI, deviceManager.networktype);
		assertFalse(HttpCommunicationEx.isProxy);
		broadcast(network(ConnectivityManager.TYPE_MOBILE, "cmwap"));
		assertEquals(ConnectivityManager.TYPE_MOBILE, deviceManager.networktype);
		assertEquals("cmwap", deviceManager.extranetworkinfo);
	}

	/** The telephony provider's preferred APN; null: no row can be read. */
	public static class PreferredApn extends ContentProvider {
		/**
		 * Static so the test can set it on the provider instance that Robolectric creates.
		 */
		static String apn;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (apn == null) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(projection);
			// The values fill the requested projection's columns by position, so the apn lands in
			// the second column.
			c.addRow(new Object[] { 1, apn, "default" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * With no active network, getNetConnectType returns false and sets networktype to -1; the
	 * caller then checks the proxy flag it leaves behind.
	 */
	private boolean proxyWithApn(String apn) {
		PreferredApn.apn = apn;
		assertFalse(ConnectionChangeReceiver.getNetConnectType(app));
		assertEquals(-1, deviceManager.networktype);
		return HttpCommunicationEx.isProxy;
	}

	@Test
	public void withoutNetworkThePreferredApnDecidesTheProxy() {
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only an inactive mobile entry exists, so the preferred APN decides.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, null));
		Robolectric.setupContentProvider(PreferredApn.class, "telephony");
		// cmwap selects the proxy and is stored as deviceManager.APN. CMWNET selects a direct
		// connection. A null cursor, when no APN can be read, falls back to the proxy.
		assertTrue(proxyWithApn("cmwap"));
		assertEquals("cmwap", deviceManager.APN);
		assertFalse(proxyWithApn("CMWNET"));
		assertTrue(proxyWithApn(null));
	}
}
