/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, plus the
 * Wi-Fi radio state from WifiManager. A missing system service or no active network reads as not
 * connected. isNetworkConnection and hasInternetAccess both return isConnected, so none of the
 * checks reaches a server.
 */
package com.pelnerel.elearning.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Connectivity checks through the system ConnectivityManager and WifiManager.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected (or connecting when it is not yet up).
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Connecting counts, so this can be true while requests still fail.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Stricter than isNetworkAvailable: the network must be fully connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnection(Context context) {
        return isConnected(context);
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // False when the active network is mobile data, even if Wi-Fi is switched on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the Wi-Fi radio is switched on, whether or not it is connected.
     */
    public static boolean isWifiEnabled(Context context) {
        // The service is looked up on the application context rather than on the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * A connected network is taken as internet access; the server calls report anything else.
     */
    public static boolean hasInternetAccess(Context context) {
        return isConnected(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both give null, which every check reads as false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
