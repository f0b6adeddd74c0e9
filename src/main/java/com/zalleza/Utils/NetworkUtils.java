/*
 * Reports connectivity state through the ConnectivityManager of the application context.
 */
package com.zalleza.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns TYPE_MOBILE when mobile data is connected, and TYPE_WIFI when only Wi-Fi is. It
     * returns -1 when neither is connected or when the device has no mobile network info. Mobile
     * is checked first, so it wins when both are connected.
     */
    public static int getDataConnectionType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
                return ConnectivityManager.TYPE_MOBILE;
            else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                return ConnectivityManager.TYPE_WIFI;
            else
                return -1;
        } else {
            return -1;
        }
    }

}
