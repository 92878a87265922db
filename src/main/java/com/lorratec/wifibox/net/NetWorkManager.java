/*
 * Answers network questions through the system ConnectivityManager and WifiManager.
 * isNetworkAvailable is static and needs no instance; the other methods go through the lazily
 * created singleton, which holds only the application context so it keeps no activity alive.
 * getConnectedType maps the active network to NET_NO, NET_WIFI, NET_MOBILE or NET_UNKNOWN, and
 * isWiFiActive checks that result.
 */
package com.lorratec.wifibox.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network state: whether a network is up, whether it is Wi-Fi, and the Wi-Fi link.
 */
public class NetWorkManager {
	private static NetWorkManager instance;
	private Context mContext;

	public enum NetState {
		NET_NO, NET_WIFI, NET_MOBILE, NET_UNKNOWN
	}

	private NetWorkManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two threads cannot create two instances on first use; the context
	 * passed on later calls is ignored.
	 */
	public static synchronized NetWorkManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetWorkManager(context);
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWiFiActive(Context context) {
		return getConnectedType(context) == NetState.NET_WIFI;
	}

	/** The current Wi-Fi link (SSID, IP address, ...). */
	public WifiInfo getWifiConnectionInfo() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}

	public NetState getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service, no active network, and a network that is not yet
		// connected all count as NET_NO.
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetState.NET_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NetState.NET_MOBILE;
		default:
			return NetState.NET_UNKNOWN;
		}
	}
}
