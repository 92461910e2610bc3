/*
 * Static bridge for channel code: settings reads and writes, the fee policy and debug logging pass
 * straight to SdkFacade or Logger.
 */
package com.myapp.sdkproxy;

import android.app.Activity;

import com.myapp.sdkproxy.core.SdkFacade;
import com.myapp.sdkproxy.net.Logger;

/** What the channel classes read from and write to the SDK layer. */
public class SdkProxy {

    public interface OnUpdateOnlineListener {
    }

    /**
     * Reads take a section and a key, while setAppInfo takes only a key, matching the two facade
     * methods they call.
     */
    public static String getAppInfo(String section, String key) {
        return SdkFacade.getSdkConfig(section, key);
    }

    public static void setAppInfo(String key, String value) {
        SdkFacade.putConfig(key, value);
    }

    public static String getPayPolicies(Activity activity) {
        return SdkFacade.getFee(activity);
    }

    public static void debug(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
