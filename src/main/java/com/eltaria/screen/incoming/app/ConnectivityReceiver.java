/*
 * Turns each connectivity broadcast into one yes-or-no call on a single static listener: onReceive
 * asks isConnected, which reads the active network through the application instance, and forwards
 * the answer. The listener sits in a static field that every receiver instance shares.
 */
package com.eltaria.screen.incoming.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener on each connectivity change whether the device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Set only through MyApplication.setConnectivityListener, so a newer listener replaces the
     * older one. While it is null, broadcasts are dropped.
     */
    static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * Needs MyApplication.onCreate to have run, because the service is fetched through
     * getInstance().
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
