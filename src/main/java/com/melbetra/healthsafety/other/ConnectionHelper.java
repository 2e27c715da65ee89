/*
 * Tells whether the device has a connected active network, using the context given when it was
 * built. HomeActivity checks it before asking the server for the tours left.
 */
package com.melbetra.healthsafety.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline just like a network that is not
        // yet connected.
        return info != null && info.isConnected();
    }
}
