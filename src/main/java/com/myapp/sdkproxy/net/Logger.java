/*
 * Writes debug logs under a tag only while enabled is set; error logs always, with the exception's
 * stack trace.
 */
package com.myapp.sdkproxy.net;

import android.util.Log;

public class Logger {
    private static final String TAG = "SdkProxy";

    public static boolean enabled = false;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
