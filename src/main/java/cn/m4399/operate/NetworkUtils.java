/*
 * Answers questions about the current network by asking ConnectivityManager on each call through
 * activeNetwork, so no result is cached. A missing app context or no active network counts as no
 * connection.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, read from ConnectivityManager.
 */
@SuppressWarnings("deprecation")
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** "WIFI", "MOBILE", ... or "NONE" when no network is connected. */
    public static String typeName() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        // A mobile network that is still connecting answers false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isUnavailable() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected();
    }

    private static NetworkInfo activeNetwork() {
        Context context = Env.appContext();
        // Until Env holds a context, every check sees no network.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
