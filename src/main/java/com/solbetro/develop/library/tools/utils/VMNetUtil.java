/*
 * Asks ConnectivityManager for the active network and reports whether it is connected.
 */
package com.solbetro.develop.library.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络工具
 */
public class VMNetUtil {

    /**
     * 是否有已连接的网络
     */
    @SuppressWarnings("deprecation")
    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both yield false instead of an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
