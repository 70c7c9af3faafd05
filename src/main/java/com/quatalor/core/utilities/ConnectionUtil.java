/*
 * Answers connectivity questions from the active network that ConnectivityManager reports,
 * treating a missing service or a missing network as offline.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class ConnectionUtil {

    public static boolean isConnected(Context context) {
        // A network that is present but still connecting counts as not connected.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE" or another type name, or "NONE" without a connection. */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The type name comes from NetworkInfo, for example "WIFI" when Wi-Fi is up.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both public methods treat as having no
        // connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
