/*
 * Stand-in for the vendor ad SDK's manager (an ad service cannot be had here): it only logs exit.
 */
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void exit(Context context) {
        Log.i("MobAdManager", "exit");
    }
}
