/*
 * Listens for connectivity broadcasts and asks the ConnectivityManager for the active network. It
 * caches whether that network is connected in a static flag, which hasConnection returns, and
 * passes the result to the static listener when one is set.
 */
package com.talrira.fsadsdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class NetworkMonitor extends BroadcastReceiver {
    public static NetworkChangeListener listener;
    public static boolean isConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        AdUtils.log("Received...");
        ConnectivityManager cm;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected. A network that is still connecting already
        // counts as connected. The flag stays false until the first broadcast arrives.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        AdUtils.log("Connected = " + isConnected);
        if (listener != null)
            listener.onConnectivityChanged(isConnected);

    }

    public static boolean hasConnection() {
        return isConnected;
    }
}
