/*
 * Tracks the device's network state for the HTTP layer, both on each connectivity broadcast and
 * when called directly. It stores the active network type and the first non-loopback IP address in
 * deviceManager, and sets HttpCommunicationEx.isProxy. With Wi-Fi active the proxy flag is
 * cleared, while other active networks keep the flag and store their extra info. With no active
 * network the type becomes -1. If a mobile network exists, the preferred APN is then read from the
 * telephony content provider to choose the proxy flag.
 */
package com.norvavel.ule.common.net;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.norvavel.ule.common.device.deviceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络监听
 */
public class ConnectionChangeReceiver extends BroadcastReceiver
{
    /**
     * Set from the frontend argument of the two-argument getNetConnectType; nothing in this class
     * reads it.
     */
    public static boolean IsFrontend = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.i(this.getClass().getName(), "*******CONNECTIVITY_CHANGE");
            getNetConnectType(context);
        }
    }

    public static boolean getNetConnectType(Context context, boolean frontend)
    {
        IsFrontend = frontend;
        return getNetConnectType(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean getNetConnectType(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        // True only when an active network exists; false means no connection, even though the APN
        // may still be inspected.
        boolean ans = true;

        if (info != null) {

            deviceManager.networktype = info.getType();
            deviceManager.ipAddress = getLocalIpAddress();

            if (deviceManager.isWifiNet()) {// 不是代理
                HttpCommunicationEx.isProxy = false;
            } else {
                // For a non-Wi-Fi active network isProxy keeps its previous value, and only the
                // extra info is refreshed.
                deviceManager.extranetworkinfo = info.getExtraInfo();
            }
        } else {
            deviceManager.networktype = -1;
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            HttpCommunicationEx.isProxy = false;
            if (info != null) {
                getCurrentUsedAPNType(context);
            }
            ans = false;
        }
        return ans;
    }

    private static void getCurrentUsedAPNType(Context context)
    {
        Cursor c = null;
        try {
            Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
            ContentResolver cr = context.getContentResolver();
            c = cr.query(PREFERRED_APN_URI, new String[]
                    {"_id","apn", "type"}, null, null, null);
            c.moveToFirst();

            // No preferred APN row means proxy mode is assumed.
            if (c.isAfterLast()) {
                HttpCommunicationEx.isProxy = true;
            } else {
                // Only the apn column feeds the result; the id and type reads have no effect.
                c.getLong(0);
                final String apn = c.getString(1);
                c.getString(2);
                Log.i(ConnectionChangeReceiver.class.toString(),  "net status apn===========" + apn);

                deviceManager.APN = apn;

                // Names are compared in upper case; an APN matching none of these branches is
                // still recorded in deviceManager.APN but leaves isProxy unchanged.
                if (apn.toUpperCase().equals("CMWNET")) {
                    Log.i(ConnectionChangeReceiver.class.toString(),  "net status CMWNET===========");
                    HttpCommunicationEx.isProxy = false;
                } else if (apn.toUpperCase().equals("CMWAP")) {
                    Log.i(ConnectionChangeReceiver.class.toString(),  "net status CMWAP===========");
                    HttpCommunicationEx.isProxy = true;
                } else if (apn.toUpperCase().equals("INTERNET")) {
                    Log.i(ConnectionChangeReceiver.class.toString(),  "net status INTERNET===========");
                    HttpCommunicationEx.isProxy = false;
                } else if (apn.toUpperCase().equals("EPC.TMOBILE.COM")) {
                    Log.i(ConnectionChangeReceiver.class.toString(),  "net status TMOBILE===========");
                    HttpCommunicationEx.isProxy = false;
                }
            }
        } catch (Exception ep) {
            Log.e(ConnectionChangeReceiver.class.toString(),  ep.getMessage());
            // Any failure, including a null cursor or a null apn value, falls back to proxy mode.
            HttpCommunicationEx.isProxy = true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String getLocalIpAddress()
    {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6; returns null when none exists or enumeration fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ConnectionChangeReceiver", ex.toString());
        }
        return null;
    }
}
