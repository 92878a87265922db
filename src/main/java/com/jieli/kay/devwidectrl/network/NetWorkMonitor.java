package com.jieli.kay.devwidectrl.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state, as the cloud library needs it before reaching the server.
 */
public class NetWorkMonitor {
    private static NetWorkMonitor mNetWorkMonitor;

    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE, NET_UNKNOWN
    }

    /**
     * context is not used. The instance keeps no state, and each query takes its own context.
     */
    public static synchronized NetWorkMonitor getInstance(Context context) {
        if (mNetWorkMonitor == null) {
            mNetWorkMonitor = new NetWorkMonitor();
        }
        return mNetWorkMonitor;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NET_NO without a connected network, NET_WIFI or NET_MOBILE by its type, else NET_UNKNOWN.
     */
    public NetState getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetState.NET_MOBILE;
        }
        // This covers a connection of any other type, such as Ethernet.
        return NetState.NET_UNKNOWN;
    }
}
