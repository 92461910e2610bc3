/*
 * Process-wide singleton over a private SharedPreferences file that records the agreement flag.
 */
package com.myapp.sdkproxy.app.agreement;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps whether the user agreed to the user agreement. */
public class ProtocolManager {
    private static ProtocolManager instance;

    private final SharedPreferences prefs;

    private ProtocolManager(Context context) {
        // Uses the application context so the singleton does not keep the first caller's activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences("sdkproxy_protocol", Context.MODE_PRIVATE);
    }

    public static synchronized ProtocolManager getInstance(Context context) {
        // synchronized, so concurrent first calls create only one instance. Later calls ignore the
        // context they pass.
        if (instance == null) {
            instance = new ProtocolManager(context);
        }
        return instance;
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("agreed", agreed).apply();
    }
}
