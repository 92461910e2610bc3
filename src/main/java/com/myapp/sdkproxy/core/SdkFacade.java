/*
 * Acts as one static entry point between a host game and a pluggable ISdkClient. Ad, payment,
 * lifecycle and UI calls are checked against local settings and remote config, then forwarded to
 * the client. Client callbacks are wrapped so each result also goes to StatsReporter or to the
 * event reporter (onEvent). Startup order matters: onCreate (or initSdk) runs setupContext, which
 * creates appContext, sessionId and an empty config, before any config-reading method is used.
 * Init listeners queue in pendingInitListeners until fetchRemoteConfig finishes. That drain is
 * what sets initialized, and afterwards new listeners fire at once. Most methods do nothing when
 * no client has been set through setSdkClient.
 */
package com.myapp.sdkproxy.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.sdkproxy.AbilityInfo;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExcodeListener;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnInitListener;
import com.myapp.sdkproxy.OnInputListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.PayPoint;
import com.myapp.sdkproxy.SdkProxy;
import com.myapp.sdkproxy.app.AboutActivity;
import com.myapp.sdkproxy.app.HelpActivity;
import com.myapp.sdkproxy.app.InputActivity;
import com.myapp.sdkproxy.app.PrivacyActivity;
import com.myapp.sdkproxy.app.ProtocolActivity;
import com.myapp.sdkproxy.app.agreement.ProtocolManager;
import com.myapp.sdkproxy.ext.StatsReporter;
import com.myapp.sdkproxy.net.HttpClient;
import com.myapp.sdkproxy.net.Logger;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * All state is static, so every caller in the process shares one session, one config object and
 * one client; nothing here is meant to be instantiated.
 */
public class SdkFacade {

    /**
     * Set by initSdk and setActivity; pay-result reporting, getFee, getFeeAbility and logError use
     * this activity rather than the one passed to them.
     */
    protected static Activity currentActivity;
    /**
     * Created in setupContext as a random UUID with its dashes removed, so 36 characters become 32
     * hex characters; sent with every onEvent call.
     */
    protected static String sessionId;
    /**
     * Becomes true only inside the init-listener drain of fetchRemoteConfig, through the listener
     * that onCreate registers; pay methods call init while it is false, and addInitListener uses
     * it to choose between firing and queueing.
     */
    protected static boolean initialized;
    protected static OnInitListener initListener;
    protected static Context appContext;
    private static ISdkClient sdkClient;
    private static OnInputListener inputListener;
    /**
     * Remote JSON config; replaced by setupContext with an empty object, then overwritten by
     * fetchRemoteConfig when the server answers with code 0. The ad checks read it without a null
     * check, so setupContext must have run first.
     */
    private static JSONObject config;
    /**
     * Holds the dialog most recently built by showExcodeDialog so redeemExcode can dismiss it
     * after a successful redemption.
     */
    private static Dialog excodeDialog;
    /**
     * Doubles as the lock for queueing in addInitListener and for draining in fetchRemoteConfig,
     * so a listener is either queued before the drain or sees initialized already set.
     */
    private static List<OnInitListener> pendingInitListeners = new ArrayList<>();

    /**
     * Zero makes the first initSdk call always pass the 60-second throttle, because the current
     * time in milliseconds is far above 60000.
     */
    private static long lastInitTime = 0;
    /**
     * Copied from the remote config key "debug" after init: above 0 logError writes to logcat,
     * above 1 it also shows a toast.
     */
    private static int debugLevel = 0;

    /**
     * Bound to the main looper; handleMessage only defers to the base Handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on a new background thread and returns at once. The request carries app, channel,
     * device and SIM fields plus a first-run timestamp. After the request, success or failure, it
     * fires and clears all queued init listeners.
     */
    private static void fetchRemoteConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("appid", getAppId());
                    reqJson.put("channel", getChannelId());
                    reqJson.put("pkg_id", getSdkConfig(".", "program_id"));
                    reqJson.put("version", getVersionCode());
                    reqJson.put("uid", getChannelId() + "_" + getAndroidId());
                    reqJson.put("imei", getImei());
                    reqJson.put("imsi", getImsi());
                    reqJson.put("iccid", SdkEnvironment.getInfo("simsn"));
                    reqJson.put("mobile", SdkEnvironment.getInfo("mobile"));
                    reqJson.put("operator", SdkEnvironment.getInfo("operator"));
                    reqJson.put("model", Build.MODEL);
                    reqJson.put("release", Build.VERSION.RELEASE);
                    reqJson.put("manufacturer", Build.MANUFACTURER);
                    // The timestamp is kept in private preferences so the same "st" value is sent
                    // on every later launch; it is written only while the stored value is still 0.
                    SharedPreferences prefs = appContext.getSharedPreferences("__init", Context.MODE_PRIVATE);
                    long st = prefs.getLong("__st__", 0);
                    if (st == 0) {
                        st = System.currentTimeMillis();
                        prefs.edit().putLong("__st__", st).apply();
                    }
                    reqJson.put("st", st);
                    HttpClient httpClient = new HttpClient(appContext);
                    byte[] respBytes = httpClient.postJson(reqJson.toString(), "https://openapi.sdkvendor.example/data/api/conf".replace("`", ""));
                    // A null or empty body, or any code other than 0, leaves config as it was, so
                    // the ad checks fall back to their defaults.
                    if (respBytes != null && respBytes.length > 0) {
                        JSONObject respJson = new JSONObject(new String(respBytes));
                        int code = respJson.optInt("code");
                        if (code == 0) {
                            // The server's "data" field is Base64 text whose decoded bytes are the
                            // JSON config; a decoding or parsing error jumps to the catch and
                            // keeps the previous config.
                            config = new JSONObject(new String(Base64.decode(respJson.optString("data"), Base64.NO_WRAP)));
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                // This block sits outside the try, so listeners are notified even when the request
                // failed. They run on this worker thread, not the UI thread. When onCreate queued
                // its listener, initialized turns true during this loop, before clear().
                synchronized (pendingInitListeners) {
                    for (OnInitListener listener : pendingInitListeners) {
                        if (listener != null) {
                            listener.onInitSuccess();
                        }
                    }
                    pendingInitListeners.clear();
                }
            }
        }).start();
    }


    //********************************************广告展示相关参数********************************************
    private static long launchTime = System.currentTimeMillis();
    /**
     * Updated both by showInterstitialAd and by the interstitial onAdOpened callback;
     * isWithinInterval measures the gap from it.
     */
    private static long lastInterstitialTime = 0;
    /**
     * Set only by showRewardVideoAd; both reward checks demand more than 3000 ms since then.
     */
    private static long lastRewardVideoTime = 0;

    private static long getElapsedSinceLaunch() {
        return System.currentTimeMillis() - launchTime;
    }

    /**
     * True while the app is younger than the config "delay" value in seconds; with delay 30, an
     * interstitial check at 20000 ms after load gives 20000 < 30000, so it is still blocked. A
     * missing key gives 0, which never blocks.
     */
    private static boolean isWithinDelay() {
        int delaySeconds = config.has("delay") ? config.optInt("delay", 0) : 0;
        return getElapsedSinceLaunch() < delaySeconds * 1000L;
    }

    /**
     * The default gap is 3 seconds for channel "cy" and 60 for any other channel; config
     * "interval" overrides it. With 60, an interstitial shown 45 s ago gives 45000 < 60000, so the
     * check returns true and isInterstitialReady refuses.
     */
    private static boolean isWithinInterval() {
        int defaultInterval = "cy".equals(getChannelId()) ? 3 : 60;
        int intervalSeconds = config.has("interval") ? config.optInt("interval", defaultInterval) : defaultInterval;
        return System.currentTimeMillis() - lastInterstitialTime < intervalSeconds * 1000L;
    }

    public static boolean isInterstitialEnabled() {
        return isAdStateEnabled("interstitial");
    }

    public static boolean isRewardVideoEnabled() {
        return isAdStateEnabled("reward_video");
    }

    public static boolean isBannerEnabled() {
        return isAdStateEnabled("banner");
    }

    public static boolean isSplashEnabled() {
        return isAdStateEnabled("splash");
    }

    /**
     * A missing "ad_state" object or a missing key for this ad type means enabled. Only an integer
     * 0 disables; a value optInt cannot read as a number falls back to 1 and stays enabled.
     */
    private static boolean isAdStateEnabled(String adType) {
        if (!config.has("ad_state") || !config.optJSONObject("ad_state").has(adType)) {
            return true;
        }
        if (config.optJSONObject("ad_state").optInt(adType, 1) == 0) {
            return false;
        }
        return true;
    }
    //********************************************广告展示相关参数********************************************

    public static PayPoint getPayPoint(String payId) {
        PayPoint payPoint = SdkEnvironment.getPayPoint(payId);
        if (sdkClient != null && payPoint != null) {
            return sdkClient.getLocalizedPayPoint(payPoint);
        }
        return payPoint;
    }

    /**
     * Parses a string such as "R.layout.excode_dialog" into parts ["R", "layout", "excode_dialog"]
     * and resolves it with getIdentifier in the app's own package. Fewer than three parts, a first
     * part other than "R", or an unknown name all give 0.
     */
    public static int getResourceId(Context context, String representation) {
        int identifier = 0;
        String[] parts = representation.split("\\.");
        if (parts.length >= 3 && parts[0].equals("R")) {
            identifier = context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
        }
        return identifier;
    }

    /**
     * Copies the config through a string round trip so removing "ext" does not touch the shared
     * object; any failure, including config not yet created, returns "{}".
     */
    public static String getPublicConfig() {
        try {
            JSONObject copy = new JSONObject(config.toString());
            copy.remove("ext");
            return copy.toString();
        } catch (Exception e) {
            return new JSONObject().toString();
        }
    }

    /**
     * The context is not used; the value comes from the plugin policies stored by
     * syncOnlineConfig.
     */
    public static String getConfigValue(Activity context, String key) {
        return SdkEnvironment.getPluginPolicy(key);
    }

    /**
     * Input results from showInput are matched on InputActivity.REQUEST_CODE. A null intent is
     * reported as "". Every result, matched or not, is also passed to StatsReporter and the
     * client.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == InputActivity.REQUEST_CODE) {
            if (inputListener != null) {
                String result = data != null ? data.getStringExtra("_input_") : "";
                inputListener.onInput(result);
            }
        }
        StatsReporter.onActivityResult(requestCode, resultCode, data);
        if (sdkClient != null) {
            sdkClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkEnvironment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void init(Activity context) {
        init(context, null, null);
    }

    /**
     * Opens the protocol screen only when the setting "protocol" is exactly "true"; the caller
     * picks the request code, and a launch error is printed, not rethrown.
     */
    public static void showProtocol(Activity context, int requestCode) {
        try {
            if ("true".equals(getSdkConfig(".", "protocol"))) {
                context.startActivityForResult(new Intent(context, ProtocolActivity.class), requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo mode and a disabled banner (ad_state.banner = 0) both stop the call before the client
     * sees it.
     */
    public static void showBannerAd(final Activity context, AdPosition pos) {
        if (isDemo()) {
            return;
        }
        if (!isBannerEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.showBannerAd(context, pos);
        }
    }

    /**
     * Wraps the caller's listener so each event is forwarded first, then reported. Opened is
     * reported as "onAdShow" and opening as "onAdClick". Completed, leaving, rewarded and started
     * are only forwarded. A null listener is allowed.
     */
    public static void loadBannerAd(final Activity context, AdPosition pos, final OnAdListener adListener) {
        try {
            if (isDemo()) {
                return;
            }
            if (!isBannerEnabled()) {
                return;
            }
            if (sdkClient != null) {
                sdkClient.loadBannerAd(context, pos, new OnAdListener() {
                    @Override
                    public void onAdClosed() {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                        reportAdEvent("onAdClosed", "Banner", "");
                        StatsReporter.onBannerClosed();
                    }

                    @Override
                    public void onAdCompleted() {
                        if (adListener != null) {
                            adListener.onAdCompleted();
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (adListener != null) {
                            adListener.onAdFailed(msg);
                        }
                        reportAdEvent("onAdFailed", "Banner", msg);
                    }

                    @Override
                    public void onAdLeavingApplication() {
                        if (adListener != null) {
                            adListener.onAdLeavingApplication();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                        reportAdEvent("onAdLoaded", "Banner", "");
                    }

                    @Override
                    public void onAdOpened() {
                        if (adListener != null) {
                            adListener.onAdOpened();
                        }
                        reportAdEvent("onAdShow", "Banner", "");
                        StatsReporter.onBannerShown();
                    }

                    @Override
                    public void onAdOpening() {
                        if (adListener != null) {
                            adListener.onAdOpening();
                        }
                        reportAdEvent("onAdClick", "Banner", "");
                        StatsReporter.onBannerClicked();
                    }

                    @Override
                    public void onAdRewarded(String s, float v) {
                        if (adListener != null) {
                            adListener.onAdRewarded(s, v);
                        }
                    }

                    @Override
                    public void onAdStarted() {
                        if (adListener != null) {
                            adListener.onAdStarted();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Registration goes through a static method on ISdkClient, but only once an instance has been
     * set; demo mode skips it.
     */
    public static void addBannerAdListener(Activity context, OnAdListener adListener) {
        try {
            if (isDemo()) {
                return;
            }
            if (sdkClient != null) {
                ISdkClient.addBannerAdListener(context, adListener);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Builds the redeem-code dialog on the UI thread from layout resources looked up by name. The
     * dialog ignores back and outside touches, so the two buttons are the only way to close it.
     */
    public static void showExcodeDialog(final Activity context, final OnExcodeListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                excodeDialog = new Dialog(context);
                excodeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                excodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                excodeDialog.setContentView(getResourceId(context, "R.layout.excode_dialog"));
                Button okBtn = excodeDialog.findViewById(getResourceId(context, "R.id.excode_alert_dialog_button_left"));
                Button cancelBtn = excodeDialog.findViewById(getResourceId(context, "R.id.excode_alert_dialog_button_right"));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String excode = ((EditText) excodeDialog.findViewById(getResourceId(context, "R.id.excode"))).getText().toString();
                        // Exactly eight characters are required; any other length shows a toast
                        // asking for an 8-digit code and keeps the dialog open.
                        if (excode == null || excode.length() != 8) {
                            Toast.makeText(context, "请输入8位的兑换码", Toast.LENGTH_SHORT).show();
                        } else {
                            redeemExcode(context, excode, listener);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is told first, then the dialog closes; the OK path leaves
                        // closing to redeemExcode after a successful answer.
                        listener.onCanceled();
                        excodeDialog.dismiss();
                    }
                });
                excodeDialog.setCancelable(false);
                excodeDialog.setCanceledOnTouchOutside(false);
                excodeDialog.show();
            }
        });
    }

    /**
     * Without a client nothing happens and neither callback fires. On confirm, stats are recorded
     * before the caller's listener runs.
     */
    public static void exit(final Activity act, final OnExitListener listener) {
        try {
            if (sdkClient != null) {
                sdkClient.onExit(act, new OnExitListener() {
                    @Override
                    public void onExitConfirm() {
                        StatsReporter.onExit(act);
                        listener.onExitConfirm();
                    }

                    @Override
                    public void onExitCancel() {
                        listener.onExitCancel();
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Only starts a new syncOnlineConfig; the update listener is not passed on.
     */
    public static void checkOnlineUpdate(Activity context, SdkProxy.OnUpdateOnlineListener updateListener) {
        syncOnlineConfig();
    }

    public static void showToast(final Activity activity, final String text, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }

    /**
     * Shows a blocking progress dialog on the UI thread, then sends a GET on a worker thread. The
     * excode listener is therefore called from that worker thread.
     */
    public static void redeemExcode(final Activity context, final String excode, final OnExcodeListener excodeListener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progress = new ProgressDialog(context);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.setMessage("验证兑换码，请稍候......");
                progress.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpClient httpClient = new HttpClient(context);
                            String reqUrl = "https://open.sdkvendor.example/api/i/excode.do".replace("`", "");
                            // The query carries v=2, app and channel IDs, IMSI, IMEI, Android ID,
                            // and the code URL-encoded as UTF-8; the other values are appended as
                            // they are.
                            StringBuilder url = new StringBuilder(reqUrl).append("?v=2&appid=").append(getAppId()).append("&chid=").append(getChannelId())
                                    .append("&imsi=").append(getImsi()).append("&imei=").append(getImei()).append("&android_id=").append(getAndroidId())
                                    .append("&excode=").append(URLEncoder.encode(excode, "UTF-8"));
                            byte[] bytes = httpClient.get(url.toString());
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            // Three reply forms are accepted. A JSON object, recognized by a
                            // leading "{", is parsed for its code. A bare "ok" in any case counts
                            // as success with null content. Any other text is passed to onFailure
                            // unchanged.
                            String data = new String(bytes);
                            if (data.startsWith("{")) {
                                try {
                                    JSONObject joData = new JSONObject(data);
                                    if (!joData.isNull("code")) {
                                        // Code "200" closes the redeem dialog and passes the
                                        // "content" object. Any other code passes the server's
                                        // "msg". A null or missing code, or a parse error, gives a
                                        // generic failure message.
                                        if (joData.getString("code").equals("200")) {
                                            if (excodeDialog != null && excodeDialog.isShowing()) {
                                                excodeDialog.dismiss();
                                            }
                                            excodeListener.onSuccess(joData.getJSONObject("content"));
                                        } else {
                                            excodeListener.onFailure(joData.getString("msg"));
                                        }
                                    } else {
                                        excodeListener.onFailure("接口异常，暂时无法兑换");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    excodeListener.onFailure("接口异常，暂时无法兑换");
                                }
                            } else if (data.equalsIgnoreCase("ok")) {
                                excodeListener.onSuccess(null);
                            } else {
                                excodeListener.onFailure(data);
                            }
                        } catch (Exception e) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            Logger.error(e);
                            e.printStackTrace();
                            excodeListener.onFailure("网络错误");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Only one input listener is kept; a second call before the first result replaces it, and the
     * result is delivered through onActivityResult.
     */
    public static void showInput(Activity context, String text, OnInputListener listener) {
        inputListener = listener;
        Intent intent = new Intent(context, InputActivity.class);
        intent.putExtra("_text_", text);
        context.startActivityForResult(intent, InputActivity.REQUEST_CODE);
    }

    /**
     * Delegates with an empty extra value, so an unknown point ID becomes the order ID itself.
     */
    public static void pay(Activity activity, String payId, OnPayListener listener) {
        payWithPoint(activity, payId, "", listener);
    }

    /**
     * Lets the tester choose the pay outcome by hand. Name and price come from the localized pay
     * point when the ID is known. Otherwise they come from payInfo, with the amount formatted,
     * e.g. 600 shown as "6.00元".
     */
    public static void showTestPayDialog(final Activity activity, final String virtualPayId, final PayOrder payInfo, final OnPayListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayPoint pp = getPayPoint(virtualPayId);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("测试");
                StringBuilder msg = new StringBuilder();
                msg.append("商品：");
                if (pp != null) {
                    msg.append(pp.getLocalizedName());
                } else {
                    msg.append(payInfo.getName());
                }
                msg.append("\n");
                msg.append("价格：");
                if (pp != null) {
                    msg.append(pp.getLocalizedPriceString());
                } else {
                    msg.append(formatPrice(payInfo.getAmount()) + "元");
                }
                msg.append("\n测试中，不实际支付，请直接选择结果？");
                builder.setMessage(msg.toString());
                // Negative gives failure (-1, "failed"), positive gives success, and cancelling
                // with back gives onPayCanceled; each path fires exactly one callback.
                builder.setNegativeButton("失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPayFailure(-1, "failed");
                    }
                });
                builder.setPositiveButton("成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPaySuccess();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onPayCanceled();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Initializes the SDK.
     *
     * @param context Activity context
     * @param appId   application ID, null or empty to keep the existing value
     * @param chId    channel ID, null or empty to keep the existing value
     */
    public static void init(Activity context, String appId, String chId) {
        initSdk(context, appId, chId, null);
    }

    /**
     * Passes an empty order ID, so a point missing from SdkEnvironment is ordered under its own
     * ID.
     */
    public static void payWithPrice(Activity activity, String payId, String desc, int fee, OnPayListener listener) {
        payWithOrderInfo(activity, payId, "", desc, fee, listener);
    }

    /**
     * Left-pads the ID with zeros to at least three characters, e.g. "7" becomes "007", for the
     * order only. The report keeps the raw ID, uses feeId as provider and channelOrderId as result
     * message. Success maps to 100000, failure to 100099.
     */
    public static void payWithOrder(Activity activity, String payId, String orderId, int amount, String orderInfo, String feeId, boolean success, String channelOrderId) {
        String paddedPayId = payId;
        while (paddedPayId.length() < 3) {
            paddedPayId = "0" + paddedPayId;
        }
        PayOrder payOrder = new PayOrder(paddedPayId, orderId, amount, orderInfo, "");
        reportPayResult(activity, payId, payOrder, feeId, success ? 100000 : 100099, channelOrderId);
    }

    /**
     * Everything here runs only when more than 60000 ms have passed since the last accepted call,
     * so a second call within a minute also drops its listener. The caller's listener is queued
     * before the internal one, so it is notified first.
     */
    public static void initSdk(final Activity context, String appId, String chId, OnInitListener listener) {
        // repeated calls within a minute are ignored
        if (System.currentTimeMillis() - lastInitTime > 60000L) {
            lastInitTime = System.currentTimeMillis();
            currentActivity = context;
            initListener = listener;
            if (listener != null) {
                addInitListener(listener);
            }
            if (!TextUtils.isEmpty(appId)) {
                setAppId(appId);
            }
            if (!TextUtils.isEmpty(chId)) {
                setChannelId(chId);
            }
            if ("true".equals(getSdkConfig(".", "debug"))) {
                setDebug(true);
            }
            // Uses the application context so that appContext does not hold on to the activity.
            setupContext(context.getApplicationContext());
            // Queued after setupContext has created config, so by the time it runs config holds
            // either the fetched remote JSON or the empty default. It reports that config, reads
            // "debug" and only then initializes the client.
            addInitListener(new OnInitListener() {
                @Override
                public void onInitFailure(int code, String reason) {
                }

                @Override
                public void onInitSuccess() {
                    try {
                        StatsReporter.onConfigLoaded(context, config.toString());
                        debugLevel = config.optInt("debug", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sdkClient != null) {
                        sdkClient.init(context);
                    }
                }
            });
        }
    }

    /**
     * When the flag is still false, init runs first, subject to its one-minute throttle. A known
     * pay point supplies code, name, price and description. An unknown ID gets an order with empty
     * name and zero price, keyed by extValue or, when that is empty, by the ID.
     */
    public static void payWithPoint(final Activity activity, final String pointId, final String extValue, final OnPayListener listener) {
        PayOrder order;
        if (!initialized) {
            init(activity);
        }
        final String provider = getProvider(activity);
        final PayPoint payPoint = getPayPoint(pointId);
        if (payPoint != null) {
            order = new PayOrder(payPoint.getCode(), payPoint.getName(), payPoint.getPrice(), payPoint.getDesc(), "");
        } else {
            String orderId = TextUtils.isEmpty(extValue) ? pointId : extValue;
            order = new PayOrder(orderId, "", 0, "", "");
        }
        // Only a null provider setting is rejected with 100099. With a provider but no client
        // nothing happens and the listener is never called.
        if (provider != null) {
            if (sdkClient != null) {
                final PayOrder order2 = order;

                sdkClient.check_pay(activity, pointId, order, new OnPayListener() {
                    @Override
                    public void onPaySuccess() {
                        listener.onPaySuccess();
                        StatsReporter.onPayResult(currentActivity, pointId, order2, 0, "支付成功");
                    }

                    // Every failure reaches the caller as 100099, with the client's code in
                    // brackets, e.g. code 3 and "timeout" give "[3]timeout"; stats still get the
                    // original code and reason.
                    @Override
                    public void onPayFailure(int code, String reason) {
                        int errorCode = 100099;
                        String errorStr = "[" + code + "]" + reason;
                        listener.onPayFailure(errorCode, errorStr);
                        StatsReporter.onPayResult(currentActivity, pointId, order2, code, reason);
                    }

                    @Override
                    public void onPayCanceled() {
                        listener.onPayCanceled();
                        StatsReporter.onPayResult(currentActivity, pointId, order2, -1, "用户取消");
                    }
                });
            }
        } else {
            int errorCode = 100099;
            String errorMsg = "非法计费请求！";
            listener.onPayFailure(errorCode, errorMsg);
        }
    }

    /**
     * Unlike payWithPoint, the provider is not checked and pay-start stats are always recorded,
     * even without a client. Each result goes to the caller, the onPay event and StatsReporter.
     */
    public static void payWithOrderInfo(final Activity context, final String pointId, final String orderId, String orderName, int price, final OnPayListener listener) {
        PayOrder localOrder;
        if (!initialized) {
            init(context);
        }
        final String provider = getProvider(context);
        final PayPoint payPoint = getPayPoint(pointId);
        if (payPoint != null) {
            // Caller values win; an empty name or a price of 0 or less is filled from the pay
            // point, e.g. price 0 with a point priced 600 gives 600.
            if (orderName == null || orderName.length() <= 0) {
                orderName = payPoint.getName();
            }
            if (price <= 0) {
                price = payPoint.getPrice();
            }
            localOrder = new PayOrder(payPoint.getCode(), orderName, price, payPoint.getDesc(), "");
        } else {
            // For unknown points the description is "获得" followed by the name, and the order ID
            // falls back to the point ID when orderId is empty.
            String id = TextUtils.isEmpty(orderId) ? pointId : orderId;
            localOrder = new PayOrder(id, orderName, price, "获得" + orderName, "");
        }
        StatsReporter.onPayStart(context, pointId, localOrder);
        if (sdkClient != null) {
            sdkClient.pay(context, pointId, localOrder, new OnPayListener() {
                @Override
                public void onPaySuccess() {
                    listener.onPaySuccess();
                    reportPayResult(context, pointId, localOrder, provider, 100000, "支付成功");
                    StatsReporter.onPayResult(currentActivity, pointId, localOrder, 0, "支付成功");
                }

                @Override
                public void onPayFailure(int code, String reason) {
                    String errorStr = "[" + code + "]" + reason;
                    listener.onPayFailure(100099, errorStr);
                    reportPayResult(context, pointId, localOrder, provider, 100099, errorStr);
                    StatsReporter.onPayResult(currentActivity, pointId, localOrder, code, reason);
                }

                @Override
                public void onPayCanceled() {
                    String cancelMsg = "用户取消";
                    listener.onPayCanceled();
                    // Cancellation reports result code 100001 to the event stream, while stats
                    // receive -1.
                    reportPayResult(context, pointId, localOrder, provider, 100001, cancelMsg);
                    StatsReporter.onPayResult(currentActivity, pointId, localOrder, -1, cancelMsg);
                }
            });
        }
    }

    /**
     * Does its work whenever initialized is false: stores the context, creates a fresh sessionId,
     * resets config to an empty object and initializes the environment and stats. Later calls
     * after the flag is set do nothing.
     */
    public static void setupContext(Context context) {
        if (!initialized) {
            appContext = context;
            sessionId = UUID.randomUUID().toString().replace("-", "");
            config = new JSONObject();
            SdkEnvironment.init(context);
            StatsReporter.init(context);
        }
    }

    /**
     * Passes "100000" as the provider, which reportPayResult rewrites to "kpay".
     */
    public static void reportPay(Context context, String physicalId, PayOrder orderInfo, int resultCode, String resultMsg) {
        reportPayResult(context, physicalId, orderInfo, "100000", resultCode, resultMsg);
    }

    /**
     * Builds an ordered map of payId, order JSON, provider, result_code and result_msg and sends
     * it as "onPay". A null order sends "{}", and a failure inside the order fields keeps the
     * fields added before it.
     */
    public static void reportPayResult(Context context, String physicalId, PayOrder orderInfo, String provider, int resultCode, String resultMsg) {
        // Makes sure appContext and sessionId exist before onEvent uses them.
        if (!initialized) {
            setupContext(context);
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("payId", physicalId);
        JSONObject data = new JSONObject();
        if (orderInfo != null) {
            try {
                data.put("id", orderInfo.getId());
                data.put("code", orderInfo.getCode());
                data.put("name", orderInfo.getName());
                data.put("amount", String.valueOf(orderInfo.getAmount()));
                data.put("desc", orderInfo.getDesc());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        map.put("order", data.toString());
        if ("100000".equals(provider)) {
            provider = "kpay";
        }
        map.put("provider", provider);
        map.put("result_code", resultCode + "");
        map.put("result_msg", resultMsg);
        onEvent("onPay", map);
    }

    public static void onNewIntent(Intent intent) {
        StatsReporter.onNewIntent(intent);
        if (sdkClient != null) {
            sdkClient.onNewIntent(intent);
        }
    }

    public static void setSdkClient(ISdkClient clientImpl) {
        sdkClient = clientImpl;
    }

    /**
     * Null is ignored. After init the listener runs at once on the calling thread; before that it
     * waits for the drain in fetchRemoteConfig, which may run it on a background thread.
     */
    public static void addInitListener(OnInitListener listener) {
        if (listener != null) {
            synchronized (pendingInitListeners) {
                if (initialized) {
                    listener.onInitSuccess();
                } else {
                    pendingInitListeners.add(listener);
                }
            }
        }
    }

    public static void logEvent(String eventName, String eventValue) {
        if (sdkClient != null) {
            sdkClient.logEvent(eventName, eventValue);
        }
        StatsReporter.logEvent(eventName, eventValue);
    }

    /**
     * The event name is logged even in demo mode, but demo mode stops it from being sent;
     * appContext must already be set by setupContext.
     */
    public static void onEvent(String eventName, Map<String, String> extras) {
        Logger.log("onEvent " + eventName);
        if (isDemo()) {
            return;
        }
        EventSender.send(appContext.getApplicationContext(), sessionId, eventName, extras);
    }

    public static void setDebug(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Returns "" when the settings are not loaded; otherwise whatever the settings return for that
     * section and key, which may include null.
     */
    public static String getSdkConfig(String section, String key) {
        return SdkEnvironment.getSettings() != null ? SdkEnvironment.getSettings().getValue(section, key) : "";
    }

    /**
     * Runs on a background thread. The Base64 device info is posted and the Base64 reply decoded
     * as JSON. Its parts go into program settings, the provider setting, policies and plugin
     * policies.
     */
    public static void syncOnlineConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject infoJo = SdkEnvironment.buildInfoJson();
                    Logger.log("updateOnlineConfig", "post:" + infoJo.toString());
                    HttpClient httpClient = new HttpClient(appContext);
                    String data = Base64.encodeToString(infoJo.toString().getBytes(), Base64.NO_WRAP);
                    byte[] responseBody = httpClient.post(data, RequestKeys.getConfigUrl());
                    String plugins;
                    // An empty reply stores empty plugin policies; settings and policies are left
                    // as they were.
                    if (responseBody == null || responseBody.length <= 0) {
                        plugins = new JSONObject().toString();
                    } else {
                        JSONObject jo = new JSONObject(new String(Base64.decode(responseBody, Base64.NO_WRAP)));
                        Logger.log("updateOnlineConfig", "config: " + jo.toString());
                        JSONObject signData = jo.optJSONObject("sign");
                        // The process ends only when a "sign" object is present and its "valid"
                        // field equals "false" in any case; a missing object or any other value
                        // lets the sync continue.
                        if (!(signData == null || !"false".equalsIgnoreCase(signData.optString("valid", "")))) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                        if ("true".equals(jo.optString("isDebug"))) {
                            setDebug(true);
                        }
                        // Each "program" entry is written as a string into the "." settings
                        // section, so later getSdkConfig(".", key) calls return the remote value.
                        JSONObject programData = jo.optJSONObject("program");
                        if (programData != null) {
                            Iterator<String> keys = programData.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                putConfig(key, programData.optString(key));
                            }
                        }
                        JSONObject policyData = jo.optJSONObject("ability");
                        // The fee ability string becomes the "provider" setting, which
                        // payWithPoint checks before charging.
                        if (policyData != null && policyData.has("fee")) {
                            putConfig("provider", policyData.getJSONObject("fee").optString("ability", ""));
                        }
                        if (policyData != null) {
                            SdkEnvironment.setPolicies(policyData.toString());
                        }
                        JSONObject pluginPoliciesData = jo.optJSONObject("plugins");
                        if (pluginPoliciesData != null) {
                            plugins = pluginPoliciesData.toString();
                        } else {
                            plugins = new JSONObject().toString();
                        }
                    }
                    // Reached on every successful parse; an exception earlier in the try skips it
                    // and keeps the previous plugin policies.
                    SdkEnvironment.setPluginPolicies(plugins);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }).start();
    }

    /**
     * Intended startup path. init queues the config listener, then the listener added here sets
     * initialized. The two network requests start in parallel, and only fetchRemoteConfig triggers
     * the init listeners.
     */
    public static void onCreate(final Activity context) {
        init(context);
        SdkEnvironment.requestSimInfo(context);
        addInitListener(new OnInitListener() {
            @Override
            public void onInitFailure(int code, String reason) {
            }

            @Override
            public void onInitSuccess() {
                initialized = true;
            }
        });
        fetchRemoteConfig();
        syncOnlineConfig();
        StatsReporter.onCreate(context);
        if (sdkClient != null) {
            sdkClient.onCreate(context);
        }
    }

    public static void showFloatAd(Activity context, int entry) {
        if (sdkClient != null) {
            sdkClient.showFloatAd(context, entry);
        }
    }

    public static void addInterstitialAdListener(Activity context, OnAdListener adListener) {
        try {
            if (isDemo()) {
                return;
            }
            if (sdkClient != null) {
                ISdkClient.addInterstitialAdListener(context, adListener);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A plain confirm dialog; backing out dismisses it without calling either listener method,
     * since no cancel listener is set.
     */
    public static void showExitDialog(final Activity context, final OnExitListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("是否退出游戏？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitCancel();
                    }
                });
                builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitConfirm();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Passes price 0 and an empty name, so both come from the pay point when it exists.
     */
    public static void payPrice(Activity activity, String physicalId, OnPayListener listener) {
        payWithPrice(activity, physicalId, "", 0, listener);
    }

    /**
     * Failures reach the caller as 100099 with the client's code in brackets; nothing is reported
     * to stats or events.
     */
    public static void unsubscribe(Activity activity, String physicalId, String orderId, final OnPayListener listener) {
        if (!initialized) {
            init(activity);
        }
        if (sdkClient != null) {
            sdkClient.unsubscribe(activity, physicalId, orderId, new OnPayListener() {
                @Override
                public void onPaySuccess() {
                    listener.onPaySuccess();
                }

                @Override
                public void onPayFailure(int code, String reason) {
                    listener.onPayFailure(100099, "[" + code + "]" + reason);
                }

                @Override
                public void onPayCanceled() {
                    listener.onPayCanceled();
                }
            });
        }
    }

    /**
     * Builds the order like payWithOrderInfo but only reports to the onPay event, not to
     * StatsReporter; without a client the listener is never called.
     */
    public static void subscribe(final Activity context, final String pointId, String extraOrder, String orderName, int price, final OnPayListener listener) {
        PayOrder localOrder;
        if (!initialized) {
            init(context);
        }
        final String provider = getProvider(context);
        final PayPoint payPoint = getPayPoint(pointId);
        if (payPoint != null) {
            if (orderName == null || orderName.length() <= 0) {
                orderName = payPoint.getName();
            }
            if (price <= 0) {
                price = payPoint.getPrice();
            }
            localOrder = new PayOrder(payPoint.getCode(), orderName, price, payPoint.getDesc(), "");
        } else {
            String id = TextUtils.isEmpty(extraOrder) ? pointId : extraOrder;
            localOrder = new PayOrder(id, orderName, price, "获得" + orderName, "");
        }
        if (sdkClient != null) {
            sdkClient.subscribe(context, pointId, localOrder, new OnPayListener() {
                @Override
                public void onPaySuccess() {
                    listener.onPaySuccess();
                    reportPayResult(context, pointId, localOrder, provider, 100000, "支付成功");
                }

                @Override
                public void onPayFailure(int code, String reason) {
                    String errorMsg = "[" + code + "]" + reason;
                    listener.onPayFailure(100099, errorMsg);
                    reportPayResult(context, pointId, localOrder, provider, 100099, errorMsg);
                }

                @Override
                public void onPayCanceled() {
                    listener.onPayCanceled();
                    reportPayResult(context, pointId, localOrder, provider, 100001, "用户取消");
                }
            });
        }
    }

    public static void setAppId(String appId) {
        SdkEnvironment.getInfoMap().put("appid", appId);
    }

    /**
     * Sends one stats event whose value is JSON with the ad type and an error message, "" for
     * non-failure events.
     */
    private static void reportAdEvent(String eventName, String adType, String errorMsg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("ad", adType);
            jo.put("msg", errorMsg);
            StatsReporter.logEvent(eventName, jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False for a null context or configuration and for any orientation other than landscape.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Treats the amount as hundredths, e.g. 600 gives "6.00" and 5 gives "0.05"; the division is
     * done in float.
     */
    private static String formatPrice(int amount) {
        return new DecimalFormat("#0.00").format(amount / 100.0f);
    }

    public static void onDestroy() {
        StatsReporter.onDestroy();
        if (sdkClient != null) {
            sdkClient.onDestroy();
        }
    }

    public static void onPause(Activity context) {
        StatsReporter.onPause(context);
        if (sdkClient != null) {
            sdkClient.onPause(context);
        }
    }

    /**
     * Reward-video registration, guarded like the banner and interstitial versions.
     */
    public static void addRewardVideoAdListener(Activity context, OnAdListener adListener) {
        try {
            if (isDemo()) {
                return;
            }
            if (sdkClient != null) {
                ISdkClient.addRewardVideoAdListener(context, adListener);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Only forwards to the client, rewriting failures to 100099 with the bracketed original code;
     * the result is not reported.
     */
    public static void checkSubscribe(Activity activity, String feeCode, String reason, final OnPayListener listener) {
        if (!initialized) {
            init(activity);
        }
        if (sdkClient != null) {
            sdkClient.check_subscribe(activity, feeCode, reason, new OnPayListener() {
                @Override
                public void onPaySuccess() {
                    listener.onPaySuccess();
                }

                @Override
                public void onPayFailure(int code, String reason) {
                    int errorCode = 100099;
                    String errorReason = "[" + code + "]" + reason;
                    listener.onPayFailure(errorCode, errorReason);
                }

                @Override
                public void onPayCanceled() {
                    listener.onPayCanceled();
                }
            });
        }
    }

    public static void setChannelId(String channelId) {
        SdkEnvironment.getInfoMap().put("chid", channelId);
    }

    /**
     * Writes into the "." section that getSdkConfig(".", key) reads; does nothing when settings
     * are not loaded.
     */
    public static void putConfig(String key, String value) {
        if (SdkEnvironment.getSettings() != null) {
            SdkEnvironment.getSettings().getSection(".").put(key, value);
        }
    }

    public static AbilityInfo getAbilityInfo(String family) {
        return SdkEnvironment.getCarrier(family);
    }

    public static void onStop() {
        StatsReporter.onStop();
        if (sdkClient != null) {
            sdkClient.onStop();
        }
    }

    public static void onResume(Activity context) {
        StatsReporter.onResume(context);
        if (sdkClient != null) {
            sdkClient.onResume(context);
        }
    }

    /**
     * Same wrapper pattern as the banner, but onAdOpened also stamps lastInterstitialTime, so an
     * ad opened by the client restarts the interval as well.
     */
    public static void loadInterstitialAd(Activity context, final OnAdListener adListener) {
        if (isDemo()) {
            return;
        }
        if (!isInterstitialEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.loadInterstitialAd(context, new OnAdListener() {
                @Override
                public void onAdClosed() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    reportAdEvent("onAdClosed", "Interstitial", "");
                    StatsReporter.onInterstitialClosed();
                }

                @Override
                public void onAdCompleted() {
                    if (adListener != null) {
                        adListener.onAdCompleted();
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    if (adListener != null) {
                        adListener.onAdFailed(msg);
                    }
                    reportAdEvent("onAdFailed", "Interstitial", msg);
                }

                @Override
                public void onAdLeavingApplication() {
                    if (adListener != null) {
                        adListener.onAdLeavingApplication();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                    reportAdEvent("onAdLoaded", "Interstitial", "");
                }

                @Override
                public void onAdOpened() {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                    reportAdEvent("onAdShow", "Interstitial", "");
                    lastInterstitialTime = System.currentTimeMillis();
                    StatsReporter.onInterstitialShown();
                }

                @Override
                public void onAdOpening() {
                    if (adListener != null) {
                        adListener.onAdOpening();
                    }
                    reportAdEvent("onAdClick", "Interstitial", "");
                    StatsReporter.onInterstitialClicked();
                }

                @Override
                public void onAdRewarded(String s, float v) {
                    if (adListener != null) {
                        adListener.onAdRewarded(s, v);
                    }
                }

                @Override
                public void onAdStarted() {
                    if (adListener != null) {
                        adListener.onAdStarted();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until the remote config has set debugLevel above 0. The toast level needs
     * currentActivity to be set.
     */
    public static void logError(String tag, String message) {
        if (debugLevel > 0) {
            Log.e(tag, message);
            if (debugLevel > 1) {
                showToast(currentActivity, message, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void onStart() {
        StatsReporter.onStart();
        if (sdkClient != null) {
            sdkClient.onStart();
        }
    }

    public static void onActive(Activity context) {
        StatsReporter.onActive(context);
        if (sdkClient != null) {
            sdkClient.onActive(context);
        }
    }

    /**
     * Reward-video wrapper that, unlike the other two, also reports completed, rewarded and
     * started events; only closed and started go to dedicated StatsReporter calls.
     */
    public static void loadRewardVideoAd(Activity context, final OnAdListener adListener) {
        if (isDemo()) {
            return;
        }
        if (!isRewardVideoEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.loadRewardVideoAd(context, new OnAdListener() {
                @Override
                public void onAdClosed() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    reportAdEvent("onAdClosed", "RewardVideo", "");
                    StatsReporter.onRewardVideoClosed();
                }

                @Override
                public void onAdCompleted() {
                    if (adListener != null) {
                        adListener.onAdCompleted();
                    }
                    reportAdEvent("onAdCompleted", "RewardVideo", "");
                }

                @Override
                public void onAdFailed(String msg) {
                    if (adListener != null) {
                        adListener.onAdFailed(msg);
                    }
                    reportAdEvent("onAdFailed", "RewardVideo", msg);
                }

                @Override
                public void onAdLeavingApplication() {
                    if (adListener != null) {
                        adListener.onAdLeavingApplication();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                    reportAdEvent("onAdLoaded", "RewardVideo", "");
                }

                @Override
                public void onAdOpened() {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                    reportAdEvent("onAdShow", "RewardVideo", "");
                }

                @Override
                public void onAdOpening() {
                    if (adListener != null) {
                        adListener.onAdOpening();
                    }
                    reportAdEvent("onAdClick", "RewardVideo", "");
                }

                @Override
                public void onAdRewarded(String s, float v) {
                    if (adListener != null) {
                        adListener.onAdRewarded(s, v);
                    }
                    reportAdEvent("onAdReward", "RewardVideo", "");
                }

                @Override
                public void onAdStarted() {
                    if (adListener != null) {
                        adListener.onAdStarted();
                    }
                    reportAdEvent("onAdStarted", "RewardVideo", "");
                    StatsReporter.onRewardVideoStarted();
                }
            });
        }
    }

    public static void onRestart() {
        StatsReporter.onRestart();
        if (sdkClient != null) {
            sdkClient.onRestart();
        }
    }

    /**
     * Defaults to true when no client is set.
     */
    public static boolean isMusicEnabled(Activity act) {
        boolean isEnabled = true;
        if (sdkClient != null) {
            isEnabled = sdkClient.isMusicEnable(act);
        }
        return isEnabled;
    }

    public static void onMoreGame(Activity context) {
        if (sdkClient != null) {
            sdkClient.onMoreGame(context);
        }
    }

    /**
     * Each entry is replaced in place in the array from SdkEnvironment by the client's localized
     * copy.
     */
    public static PayPoint[] getPayPoints() {
        PayPoint[] points = SdkEnvironment.getPayPoints();
        for (int i = 0; i < points.length; i++) {
            if (sdkClient != null) {
                points[i] = sdkClient.getLocalizedPayPoint(points[i]);
            }
        }
        return points;
    }

    public static String getCacheKey() {
        return SdkEnvironment.carrier.getCacheKey();
    }

    public static void showAbout(Activity context) {
        try {
            context.startActivityForResult(new Intent(context, AboutActivity.class), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the stored channel ID and takes the text of each "channel" tag in mmiap.xml, so
     * the last one wins. Any error is logged and the value found so far is returned.
     */
    public static String getChannelFromXml() {
        String channelId = SdkEnvironment.getInfo("chid");
        try (InputStream in = appContext.getClassLoader().getResourceAsStream("mmiap.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("channel".equals(parser.getName())) {
                            channelId = parser.nextText();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return channelId;
    }

    /**
     * Uses request code 1; showAbout uses 2. Both are started only for a result.
     */
    public static void showUserAgreement(Activity context) {
        try {
            if ("true".equals(getSdkConfig(".", "protocol"))) {
                context.startActivityForResult(new Intent(context, ProtocolActivity.class), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEmptyValue() {
        return "";
    }

    public static void showHelp(Activity context) {
        try {
            if ("true".equals(getSdkConfig(".", "help"))) {
                context.startActivity(new Intent(context, HelpActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAndroidId() {
        return SdkEnvironment.getInfo("android_id");
    }

    /**
     * "protocol" takes precedence: agreement is reset to not agreed and the protocol screen is
     * shown. Otherwise, when "privacy" is "true", a privacy page opens whose URL holds the program
     * ID and the locale language and country joined by "_".
     */
    public static void showPrivacyOrProtocol(Activity activity) {
        try {
            if ("true".equals(getSdkConfig(".", "protocol"))) {
                ProtocolManager.getInstance(activity).setAgreed(false);
                showUserAgreement(activity);
            } else if ("true".equals(getSdkConfig(".", "privacy"))) {
                StringBuilder urlBuilder = new StringBuilder();
                String urlString = urlBuilder.append("https://open.sdkvendor.example/users/privacy?pid=").append(getSdkConfig(".", "program_id")).append("`&`l`a`n`g=").append(Locale.getDefault().getLanguage()).append("_").append(Locale.getDefault().getCountry()).toString().replace("`", "");
                Intent intent = new Intent(activity, PrivacyActivity.class);
                intent.putExtra("url", urlString);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppId() {
        return SdkEnvironment.getInfo("appid");
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public static String getChannelId() {
        return SdkEnvironment.getInfo("chid");
    }

    /**
     * The activity is not used; the value is the "provider" setting written by syncOnlineConfig.
     */
    public static String getProvider(Activity context) {
        return getSdkConfig(".", "provider");
    }

    public static String getImsi() {
        return SdkEnvironment.getInfo("imsi");
    }

    /**
     * Reads the fee policy through currentActivity, not the activity passed in.
     */
    public static String getFee(Activity activity) {
        return SdkEnvironment.getPolicy(currentActivity, "fee");
    }

    public static String getImei() {
        return SdkEnvironment.getInfo("imei");
    }

    public static void startFromGameCenter(Activity context) {
        if (sdkClient != null) {
            sdkClient.startFromGameCenter(context);
        }
    }

    public static String getAppName() {
        return SdkEnvironment.getInfo("app_name");
    }

    public static void hideFloatAd(Activity context) {
        if (sdkClient != null) {
            sdkClient.hideFloatAd(context);
        }
    }

    public static String getPackageName() {
        return SdkEnvironment.getInfo("package");
    }

    /**
     * False in demo mode, when banners are disabled or without a client.
     */
    public static boolean isBannerAdLoaded(Activity context) {
        if (isDemo()) {
            return false;
        }
        if (!isBannerEnabled()) {
            return false;
        }
        boolean loaded = false;
        if (sdkClient != null) {
            loaded = sdkClient.isBannerAdLoaded(context);
        }
        return loaded;
    }

    public static String getVersionCode() {
        return SdkEnvironment.getInfo("versionCode");
    }

    public static void showBannerAd(Activity activity) {
        if (isDemo()) {
            return;
        }
        if (!isBannerEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.showBannerAd(activity);
        }
    }

    public static String getVersionName() {
        return SdkEnvironment.getInfo("versionName");
    }

    /**
     * Besides the usual guards, the config key "banner" must be above 0; a missing key counts as
     * 1.
     */
    public static void hideBannerAd(Activity context) {
        if (isDemo()) {
            return;
        }
        if (!isBannerEnabled()) {
            return;
        }
        if (sdkClient != null && config.optInt("banner", 1) > 0) {
            sdkClient.hideBannerAd(context);
        }
    }

    public static void destroyBannerAd(Activity act) {
        if (isDemo()) {
            return;
        }
        if (!isBannerEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.destroyBannerAd(act);
        }
    }

    /**
     * Demo mode is on when the "demo" setting is "y" in any case; ad calls then return early and
     * onEvent stops sending.
     */
    public static boolean isDemo() {
        if ("y".equalsIgnoreCase(getSdkConfig(".", "demo"))) {
            return true;
        }
        return false;
    }

    public static String getPid() {
        return getSdkConfig(".", "pid");
    }

    /**
     * The checks run in order: demo, ad_state, launch delay, interval since the last interstitial,
     * then the client's loaded state. The first one that fails gives false.
     */
    public static boolean isInterstitialReady(Activity activity) {
        if (isDemo()) {
            return false;
        }
        if (!isInterstitialEnabled()) {
            return false;
        }
        if (isWithinDelay()) {
            return false;
        }
        if (isWithinInterval()) {
            return false;
        }
        boolean loaded = false;
        if (sdkClient != null) {
            loaded = sdkClient.isInterstitialAdLoaded(activity);
        }
        return loaded;
    }

    /**
     * The time is recorded before showing. sdkClient is non-null here because readiness requires
     * the client to report a loaded ad.
     */
    public static void showInterstitialAd(Activity activity) {
        if (isInterstitialReady(activity)) {
            lastInterstitialTime = System.currentTimeMillis();
            sdkClient.showInterstitialAd(activity);
        }
    }

    /**
     * True only when the "pid" setting is exactly "100000".
     */
    public static boolean isKPay() {
        if (getPid() == null || !getPid().equals("100000")) {
            return false;
        }
        return true;
    }

    public static void destroyInterstitialAd(Activity act) {
        if (isDemo()) {
            return;
        }
        if (!isInterstitialEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.destroyInterstitialAd(act);
        }
    }

    public static boolean isStartFromGameCenter() {
        boolean fromGameCenter = false;
        if (sdkClient != null) {
            fromGameCenter = sdkClient.isStartFromGameCenter();
        }
        return fromGameCenter;
    }

    /**
     * Returns the "ability" field of the fee policy JSON, "" when that field is absent, and null
     * when there is no policy or it cannot be parsed.
     */
    public static String getFeeAbility() {
        try {
            String feeStr = SdkEnvironment.getPolicy(currentActivity, "fee");
            if (feeStr != null && feeStr.length() > 0) {
                return new JSONObject(feeStr).optString("ability", "");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Needs a loaded ad and more than 3000 ms since the last showRewardVideoAd; e.g. asking 2000
     * ms after a show gives false.
     */
    public static boolean isRewardVideoReady(Activity activity) {
        if (isDemo()) {
            return false;
        }
        if (!isRewardVideoEnabled()) {
            return false;
        }
        if (sdkClient != null && sdkClient.isRewardVideoAdLoaded(activity) && System.currentTimeMillis() - lastRewardVideoTime > 3000) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the readiness test inline and stamps lastRewardVideoTime just before showing, which
     * blocks another show for the next 3000 ms.
     */
    public static void showRewardVideoAd(Activity activity) {
        if (isDemo()) {
            return;
        }
        if (!isRewardVideoEnabled()) {
            return;
        }
        if (sdkClient != null && sdkClient.isRewardVideoAdLoaded(activity) && System.currentTimeMillis() - lastRewardVideoTime > 3000) {
            lastRewardVideoTime = System.currentTimeMillis();
            sdkClient.showRewardVideoAd(activity);
        }
    }

    public static void destroyRewardVideoAd(Activity act) {
        if (isDemo()) {
            return;
        }
        if (!isRewardVideoEnabled()) {
            return;
        }
        if (sdkClient != null) {
            sdkClient.destroyRewardVideoAd(act);
        }
    }

}
