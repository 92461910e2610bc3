/*
 * Turns lifecycle, config, payment and ad callbacks into named stats events. Each public method
 * passes an event name and alternating key/value strings to record. record pairs them into an
 * ordered map and hands it to SdkFacade.onEvent. init must run first, since record drops every
 * event while the stored context is null. Activities are reported by class name and orders as one
 * joined string, so each extra is plain text.
 */
package com.myapp.sdkproxy.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.core.SdkFacade;

import java.util.LinkedHashMap;
import java.util.Map;

/** Records one stats event for each call, through SdkFacade.onEvent; nothing before init. */
public class StatsReporter {
    /**
     * Application context kept by init; the code here only checks it for null, as the sign that
     * init has run.
     */
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context rather than the passed one, so the static field does not
        // hold whichever Activity the caller passed.
        context = ctx.getApplicationContext();
    }

    /**
     * Reads the varargs as key, value, key, value. With an odd count the last key has no partner
     * and is dropped, e.g. ("a", "1", "b") gives {a=1}. Null values are put as they are.
     */
    private static void record(String event, String... keysAndValues) {
        if (context == null) {
            return;
        }
        // LinkedHashMap keeps keys in call order; a repeated key keeps its first position but
        // takes the later value.
        Map<String, String> extras = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        SdkFacade.onEvent(event, extras);
    }

    /**
     * Null-tolerant, so callers may pass no activity and get a null value in the event.
     */
    private static String name(Activity activity) {
        return activity != null ? activity.getClass().getName() : null;
    }

    /**
     * Joins id, name and amount with '|', e.g. id "7", name "Gold", amount 600 gives "7|Gold|600".
     * A null order gives a null value.
     */
    private static String order(PayOrder order) {
        return order == null ? null : order.getId() + "|" + order.getName() + "|" + order.getAmount();
    }

    public static void onCreate(Activity activity) {
        record("onCreate", "activity", name(activity));
    }

    public static void onStart() {
        record("onStart");
    }

    public static void onRestart() {
        record("onRestart");
    }

    public static void onResume(Activity activity) {
        record("onResume", "activity", name(activity));
    }

    public static void onActive(Activity activity) {
        record("onActive", "activity", name(activity));
    }

    public static void onPause(Activity activity) {
        record("onPause", "activity", name(activity));
    }

    public static void onStop() {
        record("onStop");
    }

    public static void onDestroy() {
        record("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        record("onNewIntent", "action", intent != null ? intent.getAction() : null);
    }

    /**
     * Only the two codes are reported, as text; the result Intent is not read.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult", "request_code", String.valueOf(requestCode), "result_code", String.valueOf(resultCode));
    }

    public static void onExit(Activity activity) {
        record("onExit", "activity", name(activity));
    }

    /**
     * Only the config string goes into the event; the passed context is not used.
     */
    public static void onConfigLoaded(Context ctx, String config) {
        record("onConfigLoaded", "config", config);
    }

    /**
     * The caller's name becomes the event name itself, with the value under the key "value".
     */
    public static void logEvent(String eventName, String eventValue) {
        record(eventName, "value", eventValue);
    }

    public static void onPayStart(Activity activity, String payId, PayOrder order) {
        record("onPayStart", "activity", name(activity), "payId", payId, "order", order(order));
    }

    /**
     * code is turned into text so every extra in the map is a string.
     */
    public static void onPayResult(Activity activity, String payId, PayOrder order, int code, String msg) {
        record("onPayResult", "activity", name(activity), "payId", payId, "order", order(order),
                "code", String.valueOf(code), "msg", msg);
    }

    public static void onBannerShown() {
        record("onBannerShown");
    }

    public static void onBannerClicked() {
        record("onBannerClicked");
    }

    public static void onBannerClosed() {
        record("onBannerClosed");
    }

    public static void onInterstitialShown() {
        record("onInterstitialShown");
    }

    public static void onInterstitialClicked() {
        record("onInterstitialClicked");
    }

    public static void onInterstitialClosed() {
        record("onInterstitialClosed");
    }

    public static void onRewardVideoStarted() {
        record("onRewardVideoStarted");
    }

    public static void onRewardVideoClosed() {
        record("onRewardVideoClosed");
    }
}
