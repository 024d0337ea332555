/*
 * Gathers device, network and storage facts into public static fields so other code can read them
 * without a Context. init must run first: it stores the Context, fills the telephony, display,
 * build, network and Wi-Fi fields, then derives SessionID from them, logs the result and measures
 * storage. The remaining methods only read those fields and format them as log text, user-agent
 * strings, a URL query fragment or a brace-wrapped key/value string. The state is global and
 * unsynchronized, so each init or refrashstoragestatic call overwrites what earlier calls stored.
 */
package com.norvavel.ule.common.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.norvavel.ule.ott.ui.web.R;

import java.io.File;

import org.json.me.JSONException;

public class deviceManager {
	/**
	 * Connectivity type from the active network, or -1 when there is none; isMobileNet and
	 * isWifiNet compare against it.
	 */
	public static int networktype;
	// region 本地缓存
	public static String ULE_CACHE_PATH = "/Ule/Cache";
	/**
	 * Set by refrashstoragestatic when external storage reports the mounted state; checkcachepath
	 * reads it to choose between the external and internal cache.
	 */
	public static boolean isSdPresent = false;
	private static File DataDirectory = null;
	private static File ExternalStorageDirectory = null;
	public static File RootDirectory = null;
	/**
	 * Free space on the data partition in megabytes, as a double so fractions survive the
	 * division.
	 */
	public static double AvailableBlocksInApp = 0;
	/**
	 * Kept from init so getSessionID and checkcachepath can reach resources and the app cache
	 * directory later.
	 */
	private static Context context = null;
	public static double AvailableBlocksInSD = 0;
	public static double AvailableBlocksInRoot = 0;
	public static File externalcachepath = null;
	public static File internalcachepath = null;
	public static boolean isSharedState = false;
	/**
	 * Holds the mkdirs result only when the external cache folder had to be created; otherwise it
	 * keeps its last value.
	 */
	public static boolean cachelocal = true;
	// endregion
	
	// region 服务器识别
	public static String Market;
	/**
	 * Each identifier string starts empty and init turns nulls into empty strings, so the
	 * formatting methods can append them or call hashCode on them without a null check.
	 */
	public static String macAddress = "";
	public static String androidID = "";
	public static String line1num = "";
	public static String imsi = "";
	public static String imei = "";
	/**
	 * Defaults used when the window service is unavailable; init overwrites them with the real
	 * display size.
	 */
	public static int displayWidth = 480;
	public static int displayHeight = 800;
	public static float refrashRatio = 60;
	public static String OS_Product = "";
	public static String OS_CPU_ABI = "";
	public static String OS_TAGS = "";
	public static String OS_MODEL = "";
	public static int OS_VERSION_CODES_BASE = 0;
	public static String OS_SDK = "";
	public static int OS_SDK_INT = 0;
	public static String OS_DEVICE = "";
	public static String OS_DISPLAY = "";
	public static String OS_BRAND = "";
	public static String OS_BOARD = "";
	public static String OS_FINGERPRINT = "";
	public static String OS_ID = "";
	public static String OS_MANUFACTURER = "";
	public static String OS_USER = "";
	public static String OS_VERSION_RELEASE = "";
	public static String extranetworkinfo = "";
	public static String SessionID = "";
	public static String ipAddress = "";
	public static String APN = "";
	// endregion
	
	public static void init(Context conext) {
		// The Context must be stored before getSessionID runs near the end of this method, since
		// that method reads resources through it.
		context = conext;
		TelephonyManager svr = null;
		// region 获取设备基本信息
		try {
			svr = (TelephonyManager) conext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (svr != null) {
				line1num = svr.getLine1Number();
				imei = svr.getDeviceId();
				imsi = svr.getSubscriberId();
				// Telephony getters may return null, for example with no SIM, so each value is
				// normalized to an empty string.
				line1num = line1num == null ? "" : line1num;
				imei = imei == null ? "" : imei;
				imsi = imsi == null ? "" : imsi;
			}
		} catch (Exception ex) {
			// If one getter threw, the fields assigned before it keep their new values and the
			// rest keep their previous ones; this pass only guards against nulls.
			line1num = line1num == null ? "" : line1num;
			imei = imei == null ? "" : imei;
			imsi = imsi == null ? "" : imsi;
			ex.printStackTrace();
			Log.e(deviceManager.class.toString(), ex.getMessage());
		}
		try {
			WindowManager wm = (WindowManager) conext
					.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				Display dm = wm.getDefaultDisplay();
				displayWidth = dm.getWidth();
				displayHeight = dm.getHeight();
				refrashRatio = dm.getRefreshRate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(deviceManager.class.toString(), ex.getMessage());
		}
		OS_Product = Build.PRODUCT;
		OS_CPU_ABI = Build.CPU_ABI;
		OS_TAGS = Build.TAGS;
		OS_VERSION_CODES_BASE = Build.VERSION_CODES.BASE;
		OS_MODEL = Build.MODEL;
		OS_SDK = Build.VERSION.SDK;
		OS_SDK_INT = Build.VERSION.SDK_INT;
		OS_VERSION_RELEASE = Build.VERSION.RELEASE;
		OS_DEVICE = Build.DEVICE;
		OS_DISPLAY = Build.DISPLAY;
		OS_BRAND = Build.BRAND;
		OS_BOARD = Build.BOARD;
		OS_FINGERPRINT = Build.FINGERPRINT;
		OS_ID = Build.ID;
		OS_MANUFACTURER = Build.MANUFACTURER;
		OS_USER = Build.USER;
		// endregion
		
		// 获取网络状态
		try {
			ConnectivityManager cm = (ConnectivityManager) conext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network gives -1, which matches none of the types tested by isMobileNet or
			// isWifiNet.
			networktype = (null == info) ? -1 : info.getType();
			// networktype must be assigned first because isMobileNet reads the field rather than
			// info; extra info is only taken on mobile connections.
			if (isMobileNet()) {
				extranetworkinfo = info.getExtraInfo().toLowerCase();
			}
			extranetworkinfo = extranetworkinfo == null ? "" : extranetworkinfo;
		} catch (Exception ex) {
			extranetworkinfo = extranetworkinfo == null ? "" : extranetworkinfo;
			ex.printStackTrace();
			Log.e(deviceManager.class.toString(), ex.toString());
		}
		// 获取预设的网络信息
		try {
			WifiManager wifiManager = (WifiManager) conext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			macAddress = macAddress == null ? "" : macAddress;
			// ANDROID_ID is read in the same try as the Wi-Fi info, so a failure getting the MAC
			// leaves androidID at its earlier value.
			androidID = Settings.Secure.getString(conext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			androidID = androidID == null ? "" : androidID;
		} catch (Exception ex) {
			macAddress = macAddress == null ? "" : macAddress;
			androidID = androidID == null ? "" : androidID;
			ex.printStackTrace();
			Log.e(deviceManager.class.toString(), ex.getMessage());
		}
		// 获得会话ID
		deviceManager.getSessionID();
		// 打印获取的内容
		deviceManager.print();
		refrashstoragestatic();
	}

	/**
	 * Writes exactly one of externalcachepath or internalcachepath per call; the other keeps
	 * whatever an earlier call left. Requires refrashstoragestatic to have set isSdPresent and
	 * ExternalStorageDirectory first.
	 */
	private static void checkcachepath() {
		if (isSdPresent) {
			externalcachepath = new File(ExternalStorageDirectory.getPath()
					+ ULE_CACHE_PATH);
			if (!externalcachepath.exists()) {
				// Only a missing folder updates cachelocal, so an existing folder leaves the flag
				// as it was.
				cachelocal = externalcachepath.mkdirs();
			}
		} else {
			internalcachepath = context.getCacheDir();
		}
	}

	public static void refrashstoragestatic() {
		// The state string is queried twice; isSharedState and isSdPresent cannot both be true for
		// one reading.
		isSharedState = Environment.getExternalStorageState().equals("shared");
		isSdPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		double blocksize = 0;
		double bloccount = 0;
		// When no card is mounted, AvailableBlocksInSD is not reset and keeps its last measured
		// value.
		if (isSdPresent) {
			ExternalStorageDirectory = Environment.getExternalStorageDirectory();
			if (ExternalStorageDirectory != null) {
				StatFs sf = new StatFs(ExternalStorageDirectory.getPath());
				blocksize = sf.getBlockSize();
				bloccount = sf.getAvailableBlocks();
				Log.d(deviceManager.class.toString(), String.valueOf(blocksize));
				Log.d(deviceManager.class.toString(), String.valueOf(bloccount));
				// Bytes to megabytes: for example 4096-byte blocks with 2560 available give 4096 ×
				// 2560 / 1024 / 1024 = 10.0.
				AvailableBlocksInSD = blocksize * bloccount / 1024 / 1024;
				Log.d(deviceManager.class.toString(),
						String.valueOf(AvailableBlocksInSD));
			}
		}
		// The data and root partitions are measured on every call, reusing the blocksize and
		// bloccount locals.
		DataDirectory = Environment.getDataDirectory();
		if (DataDirectory != null) {
			StatFs sf = new StatFs(DataDirectory.getPath());
			blocksize = sf.getBlockSize();
			bloccount = sf.getAvailableBlocks();
			Log.d(deviceManager.class.toString(), String.valueOf(blocksize));
			AvailableBlocksInApp = blocksize * bloccount / 1024 / 1024;
		}
		RootDirectory = Environment.getRootDirectory();
		if (RootDirectory != null) {
			StatFs sf = new StatFs(RootDirectory.getPath());
			blocksize = sf.getBlockSize();
			bloccount = sf.getAvailableBlocks();
			Log.d(deviceManager.class.toString(), String.valueOf(blocksize));
			AvailableBlocksInRoot = blocksize * bloccount / 1024 / 1024;
		}
		// Called after isSdPresent and ExternalStorageDirectory are set because checkcachepath
		// depends on both.
		checkcachepath();
		StringBuilder devicemsg = new StringBuilder();
		devicemsg.append("isSdPresent:").append(isSdPresent).append("\n");
		devicemsg.append("DataDirectory:")
				.append(DataDirectory == null ? "" : DataDirectory.getPath())
				.append("\n");
		devicemsg.append("AvailableBlocksInApp:").append(AvailableBlocksInApp)
				.append("\n");
		devicemsg
				.append("ExternalStorageDirectory:")
				.append(ExternalStorageDirectory == null ? ""
						: ExternalStorageDirectory.getPath()).append("\n");
		devicemsg.append("AvailableBlocksInSD:").append(AvailableBlocksInSD)
				.append("\n");
		devicemsg
				.append("RootDirectory:")
				.append(RootDirectory == null ? "" : RootDirectory.getPath())
				.append("\n");
		devicemsg.append("AvailableBlocksInRoot:")
				.append(AvailableBlocksInRoot).append("\n");
		Log.i(deviceManager.class.toString(), devicemsg.toString());
	}

	/**
	 * Builds "android" + versionCode + Market + "000" + one identifier, tried in a fixed priority:
	 * ANDROID_ID, then the colon-free MAC prefixed with "0000", then the hashCode of IMEI, IMSI or
	 * line number. For instance versionCode 12 and ANDROID_ID "abc" give "android12" + Market +
	 * "000abc". If every source is empty, SessionID is left unchanged and that value is returned.
	 */
	public static String getSessionID() {
		// Market is reloaded from the string resource on each call, which needs the Context stored
		// by init.
		Market = context.getString(R.string.marketId);
		PackageManager pm = context.getPackageManager();
		String Android_System;
		try {
			PackageInfo self = pm.getPackageInfo(context.getPackageName(), 0);
			Android_System = "android" + self.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			// Falls back to a fixed version string so the ID keeps the same shape when the package
			// lookup fails.
			Android_System = "android000";
			ex.printStackTrace();
			Log.e(deviceManager.class.toString(), ex.getMessage());
		}
		String Other = "000";
		String ADD_MAC = "0000";

		if (androidID != null && androidID.length() > 0) {
			SessionID = Android_System + Market + Other + androidID;
		} else if (macAddress != null && macAddress.length() > 0) {
			StringBuffer macStringBuffer = new StringBuffer();
			char ch = ':';
			// Drops every colon, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			for (int i = 0; i < macAddress.length(); i++) {
				char c = macAddress.charAt(i);
				if (c != ch) {
					macStringBuffer.append(c);
				}
			}
			// A MAC made only of colons leaves the buffer empty, and SessionID is then not
			// replaced.
			if (macStringBuffer.length() > 0) {
				SessionID = Android_System + Market + Other + ADD_MAC
						+ macStringBuffer;
			}
			Log.i("ConnectionChangeReceiver",
					"no android id,replace it with MAC:" + macStringBuffer);
		} else if (imei != null && imei.length() > 0) {
			// The hash is the decimal form of String.hashCode and can be negative; "abc" gives
			// 96354, so the ID ends in "00096354".
			SessionID = Android_System + Market + Other + imei.hashCode();
		} else if (imsi != null && imsi.length() > 0) {
			SessionID = Android_System + Market + Other + imsi.hashCode();
		} else if (line1num != null && line1num.length() > 0) {
			SessionID = Android_System + Market + Other + line1num.hashCode();
		}
		return SessionID;
	}

	/**
	 * Writes every collected field to the info log, one "key=value" per line under short keys that
	 * QUERYDeviceInfo also uses.
	 */
	private static void print() {
		StringBuilder devicemsg = new StringBuilder();
		devicemsg.append("\nSesID=").append(SessionID).append("\n");
		devicemsg.append("l1num=").append(line1num).append("\n");
		devicemsg.append("androidID=").append(androidID).append("\n");
		devicemsg.append("imei=").append(imei).append("\n");
		devicemsg.append("imsi=").append(imsi).append("\n");
		devicemsg.append("nwt=").append(networktype).append("\n");
		devicemsg.append("enki=").append(extranetworkinfo).append("\n");
		devicemsg.append("mac=").append(macAddress).append("\n");
		devicemsg.append("ip=").append(ipAddress).append("\n");
		devicemsg.append("apn=").append(APN).append("\n");
		devicemsg.append("RX=").append(displayWidth).append("\n");
		devicemsg.append("RY=").append(displayHeight).append("\n");
		devicemsg.append("Prd=").append(OS_Product).append("\n");
		devicemsg.append("CPUABI=").append(OS_CPU_ABI).append("\n");
		devicemsg.append("TAGS=").append(OS_TAGS).append("\n");
		devicemsg.append("VCB=").append(OS_VERSION_CODES_BASE).append("\n");
		devicemsg.append("MODEL=").append(OS_MODEL).append("\n");
		devicemsg.append("SDK=").append(OS_SDK).append("\n");
		devicemsg.append("SDKINT=").append(OS_SDK_INT).append("\n");
		devicemsg.append("VL=").append(OS_VERSION_RELEASE).append("\n");
		devicemsg.append("DVC=").append(OS_DEVICE).append("\n");
		devicemsg.append("DSP=").append(OS_DISPLAY).append("\n");
		devicemsg.append("BRAND=").append(OS_BRAND).append("\n");
		devicemsg.append("BOARD=").append(OS_BOARD).append("\n");
		devicemsg.append("FINGERPRINT=").append(OS_FINGERPRINT).append("\n");
		devicemsg.append("ID=").append(OS_ID).append("\n");
		devicemsg.append("MNFCT=").append(OS_MANUFACTURER).append("\n");
		devicemsg.append("USR=").append(OS_USER).append("\n");
		Log.i(deviceManager.class.toString(), devicemsg.toString());
	}

	/**
	 * True for any of the five mobile connection types; -1 and every other type give false.
	 */
	public static boolean isMobileNet() {
		return networktype == ConnectivityManager.TYPE_MOBILE
				|| networktype == ConnectivityManager.TYPE_MOBILE_DUN
				|| networktype == ConnectivityManager.TYPE_MOBILE_HIPRI
				|| networktype == ConnectivityManager.TYPE_MOBILE_MMS
				|| networktype == ConnectivityManager.TYPE_MOBILE_SUPL;
	}

	/**
	 * Counts WiMAX as Wi-Fi alongside ordinary Wi-Fi.
	 */
	public static boolean isWifiNet() {
		return networktype == ConnectivityManager.TYPE_WIFI
				|| networktype == ConnectivityManager.TYPE_WIMAX;
	}

	/**
	 * Returns comma-separated "key:value" pairs such as
	 * "Platform:Android,SDK_INT:19,DeviceID:…,RX:480,RY:800"; SessionID is only meaningful after
	 * init.
	 */
	public static String UAforTomeGame() throws JSONException {
		StringBuilder bd = new StringBuilder();
		bd.append("Platform").append(":").append("Android").append(",");
		bd.append("SDK_INT").append(":").append(OS_SDK_INT).append(",");
		bd.append("DeviceID").append(":").append(SessionID).append(",");
		bd.append("RX").append(":").append(String.valueOf(displayWidth))
				.append(",");
		bd.append("RY").append(":").append(String.valueOf(displayHeight));
		return bd.toString();
	}

	/**
	 * Pipe-separated form with resolution as width*height, e.g. "P:Android|R:480*800|MSV:19|M:"
	 * followed by the model.
	 */
	public static String UAFORTOMGAME() {
		String r = String.valueOf(displayWidth) + "*"
				+ String.valueOf(displayHeight);
		StringBuilder bd = new StringBuilder();
		bd.append("P:").append("Android").append("|");
		bd.append("R:").append(r).append("|");
		bd.append("MSV:").append(OS_SDK_INT).append("|");
		bd.append("M:").append(OS_MODEL);
		return bd.toString();
	}

	/**
	 * Each pair starts with "&", so the result can be appended straight to an existing query
	 * string; values are appended without URL encoding.
	 */
	public static String QUERYDeviceInfo() {
		StringBuilder devicemsg = new StringBuilder();
		devicemsg.append("&SesID=").append(SessionID);
		devicemsg.append("&l1num=").append(line1num);
		devicemsg.append("&androidID=").append(androidID);
		devicemsg.append("&imei=").append(imei);
		devicemsg.append("&imsi=").append(imsi);
		devicemsg.append("&nwt=").append(networktype);
		devicemsg.append("&enki=").append(extranetworkinfo);
		devicemsg.append("&mac=").append(macAddress);
		devicemsg.append("&ip=").append(ipAddress);
		devicemsg.append("&apn=").append(APN);
		devicemsg.append("&RX=").append(displayWidth);
		devicemsg.append("&RY=").append(displayHeight);
		devicemsg.append("&Prd=").append(OS_Product);
		devicemsg.append("&CPUABI=").append(OS_CPU_ABI);
		devicemsg.append("&TAGS=").append(OS_TAGS);
		devicemsg.append("&VCB=").append(OS_VERSION_CODES_BASE);
		devicemsg.append("&MODEL=").append(OS_MODEL);
		devicemsg.append("&SDK=").append(OS_SDK);
		devicemsg.append("&SDKINT=").append(OS_SDK_INT);
		devicemsg.append("&VL=").append(OS_VERSION_RELEASE);
		devicemsg.append("&DVC=").append(OS_DEVICE);
		devicemsg.append("&DSP=").append(OS_DISPLAY);
		devicemsg.append("&BRAND=").append(OS_BRAND);
		devicemsg.append("&BOARD=").append(OS_BOARD);
		devicemsg.append("&FINGERPRINT=").append(OS_FINGERPRINT);
		devicemsg.append("&ID=").append(OS_ID);
		devicemsg.append("&MNFCT=").append(OS_MANUFACTURER);
		devicemsg.append("&USR=").append(OS_USER);
		return devicemsg.toString();
	}

	/**
	 * Keys are written bare and every value, numbers included, is wrapped in double quotes. Line
	 * number, IMEI, IMSI and MAC are sent as their hashCode, while ANDROID_ID and SessionID appear
	 * as stored.
	 */
	public static String JSONDeviceInfo() {
		StringBuilder devicemsg = new StringBuilder();
		devicemsg.append("{");
		devicemsg.append("SesID:").append("\"").append(SessionID).append("\",");
		// hashCode is called directly, so this relies on init having replaced null identifiers
		// with empty strings; an empty string hashes to 0.
		devicemsg.append("l1num:").append("\"").append(line1num.hashCode())
				.append("\",");
		devicemsg.append("imei:").append("\"").append(imei.hashCode())
				.append("\",");
		devicemsg.append("imsi:").append("\"").append(imsi.hashCode())
				.append("\",");
		devicemsg.append("nwt:").append("\"").append(networktype).append("\",");
		devicemsg.append("enki:").append("\"").append(extranetworkinfo)
				.append("\",");
		devicemsg.append("mac:").append("\"").append(macAddress.hashCode())
				.append("\",");
		devicemsg.append("ip:").append("\"").append(ipAddress).append("\",");
		devicemsg.append("apn:").append("\"").append(APN).append("\",");
		devicemsg.append("androidID:").append("\"").append(androidID)
				.append("\",");
		devicemsg.append("RX:").append("\"").append(displayWidth).append("\",");
		devicemsg.append("RY:").append("\"").append(displayHeight)
				.append("\",");
		devicemsg.append("Prd:").append("\"").append(OS_Product).append("\",");
		devicemsg.append("CPUABI:").append("\"").append(OS_CPU_ABI)
				.append("\",");
		devicemsg.append("TAGS:").append("\"").append(OS_TAGS).append("\",");
		devicemsg.append("VCB:").append("\"").append(OS_VERSION_CODES_BASE)
				.append("\",");
		devicemsg.append("MODEL:").append("\"").append(OS_MODEL).append("\",");
		devicemsg.append("SDK:").append("\"").append(OS_SDK).append("\",");
		devicemsg.append("SDKINT:").append("\"").append(OS_SDK_INT)
				.append("\",");
		devicemsg.append("VL:").append("\"").append(OS_VERSION_RELEASE)
				.append("\",");
		devicemsg.append("DVC:").append("\"").append(OS_DEVICE).append("\",");
		devicemsg.append("DSP:").append("\"").append(OS_DISPLAY).append("\",");
		devicemsg.append("BRAND:").append("\"").append(OS_BRAND).append("\",");
		devicemsg.append("BOARD:").append("\"").append(OS_BOARD).append("\",");
		devicemsg.append("FINGERPRINT:").append("\"").append(OS_FINGERPRINT)
				.append("\",");
		devicemsg.append("ID:").append("\"").append(OS_ID).append("\",");
		devicemsg.append("MNFCT:").append("\"").append(OS_MANUFACTURER)
				.append("\",");
		// The last pair has no trailing comma so the closing brace follows the final quote
		// directly.
		devicemsg.append("USR:").append("\"").append(OS_USER).append("\"");
		devicemsg.append("}");
		return devicemsg.toString();
	}

}
