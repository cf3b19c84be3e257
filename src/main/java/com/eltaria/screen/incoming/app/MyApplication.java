/*
 * Publishes the running Application in a static field from onCreate, which gives static code such
 * as ConnectivityReceiver.isConnected a Context. It also forwards the connectivity listener into
 * the receiver's static field.
 */
package com.eltaria.screen.incoming.app;

import android.app.Application;

/**
 * The application class: keeps the running instance and hands the connectivity listener on.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
