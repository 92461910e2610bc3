/*
 * Holds process-wide static state: the parsed settings, a map of app and device info, the fee
 * carrier and plugin policies. init must run first. It loads sdkproxy.ini through the class
 * loader, fills the info map, derives the fee carrier, and creates the client class named by the
 * setting client and hands it to SdkFacade. Policies arrive later as JSON and are stored under
 * SdkFacade config keys, after which the carrier is recomputed. Pay points are read straight from
 * the paypoint sections, and most failures are logged and leave a value unset instead of throwing.
 */
package com.myapp.sdkproxy.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.myapp.sdkproxy.AbilityInfo;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.PayPoint;
import com.myapp.sdkproxy.net.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** The settings (sdkproxy.ini), the device and app info, the policies and the pay points. */
public class SdkEnvironment {
    /**
     * Assigned by init and by setPolicies. It is null until init reaches the getCarrier step.
     */
    public static AbilityInfo carrier;

    /**
     * ConcurrentHashMap rejects null values, which is why putInfo skips them.
     */
    private static final Map<String, String> infoMap = new ConcurrentHashMap<>();
    private static IniFile settings;
    /**
     * Starts empty, so getPluginPolicy returns null for every key before setPluginPolicies runs.
     */
    private static JSONObject pluginPolicies = new JSONObject();

    public static void init(Context context) {
        // If the resource is missing, the stream is null and the InputStreamReader inside IniFile
        // throws. The catch then logs and returns, leaving settings null and neither the info map
        // nor the client set.
        try (InputStream in = context.getClassLoader().getResourceAsStream("sdkproxy.ini")) {
            settings = new IniFile(in);
        } catch (Exception e) {
            Logger.error(e);
            return;
        }
        // Read from the root section. A missing key gives null, which putInfo drops.
        putInfo("appid", settings.getValue(".", "appid"), false);
        putInfo("chid", settings.getValue(".", "chid"), false);
        putInfo("package", context.getPackageName(), true);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // Stored as a decimal string, so a version code of 12 becomes "12".
            putInfo("versionCode", String.valueOf(info.versionCode), true);
            putInfo("versionName", info.versionName, true);
            // A failure anywhere in this block leaves the later package values unset, but init
            // goes on.
            putInfo("app_name", String.valueOf(pm.getApplicationLabel(context.getApplicationInfo())), true);
        } catch (Exception e) {
            Logger.error(e);
        }
        // The secure setting may be null, and putInfo then stores nothing.
        putInfo("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), true);
        // Derived from whatever fee policy the config already holds.
        carrier = getCarrier("fee");
        try {
            // A missing client setting makes Class.forName throw NullPointerException. A class
            // without a no-argument constructor, or one not implementing ISdkClient, also throws.
            // In each case the error is logged and setSdkClient is not called.
            SdkFacade.setSdkClient((ISdkClient) Class.forName(settings.getValue(".", "client")).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /** A value given before init (setAppId, setChannelId) is kept unless replace is set. */
    private static void putInfo(String key, String value, boolean replace) {
        // With appid already A, putInfo("appid", "B", false) keeps A, while any call with replace
        // set overwrites. A null value is never stored.
        if (value != null && (replace || !infoMap.containsKey(key))) {
            infoMap.put(key, value);
        }
    }

    public static IniFile getSettings() {
        return settings;
    }

    public static String getInfo(String key) {
        return infoMap.get(key);
    }

    public static Map<String, String> getInfoMap() {
        // Returns the live concurrent map, not a copy.
        return infoMap;
    }

    /** Reads the SIM info as far as the granted permissions allow; it requests no permission. */
    public static void requestSimInfo(Activity activity) {
        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        // Method references adapt each getter to Callable so putSimInfo handles their exceptions
        // the same way. Each value is tried on its own, so one denied permission does not stop the
        // others.
        putSimInfo("imei", tm::getImei);
        putSimInfo("imsi", tm::getSubscriberId);
        putSimInfo("simsn", tm::getSimSerialNumber);
        putSimInfo("mobile", tm::getLine1Number);
        putSimInfo("operator", tm::getSimOperator);
    }

    private static void putSimInfo(String key, Callable<String> reader) {
        try {
            putInfo(key, reader.call(), true);
        } catch (SecurityException e) {
            Logger.log("no permission for " + key);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads the SIM info again for each granted READ_PHONE_STATE entry, using the facade's
        // current activity. requestCode is ignored, and the loop stops at the shorter of the two
        // arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED && SdkFacade.currentActivity != null) {
                requestSimInfo(SdkFacade.currentActivity);
            }
        }
    }

    public static JSONObject buildInfoJson() {
        // Builds a JSON object from the map's entries at call time.
        return new JSONObject(infoMap);
    }

    /** Stores each family of the policies as config.ability.family. */
    public static void setPolicies(String json) throws Exception {
        // Invalid JSON throws before anything is stored. Each top-level key is a family whose
        // value is stored as its JSON text: {"fee":{"ability":"x"}} stores {"ability":"x"} under
        // config.ability.fee.
        JSONObject policies = new JSONObject(json);
        Iterator<String> families = policies.keys();
        while (families.hasNext()) {
            String family = families.next();
            SdkFacade.putConfig("config.ability." + family, policies.get(family).toString());
        }
        // Recomputed after storing, so carrier follows the new fee policy.
        carrier = getCarrier("fee");
    }

    public static String getPolicy(Context context, String family) {
        // context is unused. The policy is read from the root section of the facade config.
        return SdkFacade.getSdkConfig(".", "config.ability." + family);
    }

    public static AbilityInfo getCarrier(String family) {
        // Falls back to an empty ability when the policy is missing, empty, not JSON or lacks
        // ability, and the result is never null. Without a policy, the cache key for fee is
        // "fee_".
        String ability = "";
        try {
            String policy = getPolicy(SdkFacade.currentActivity, family);
            if (policy != null && policy.length() > 0) {
                ability = new JSONObject(policy).optString("ability", "");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return new AbilityInfo(family, ability);
    }

    public static void setPluginPolicies(String json) throws Exception {
        // Replaces the whole object. Invalid JSON throws and leaves the previous one in place.
        pluginPolicies = new JSONObject(json);
    }

    public static String getPluginPolicy(String key) {
        // has() makes a missing key give null instead of the empty string optString would return.
        // A non-string value comes back in its string form.
        return pluginPolicies.has(key) ? pluginPolicies.optString(key) : null;
    }

    public static PayPoint getPayPoint(String id) {
        // null before init, or when no section paypoint.<id> exists.
        Map<String, String> values = settings != null ? settings.getSections().get("paypoint." + id) : null;
        if (values == null) {
            return null;
        }
        int price = 0;
        try {
            // price=600 gives 600 fen. A missing price makes parseInt(null) throw
            // NumberFormatException, so both a missing and a non-numeric price are logged and
            // become 0.
            price = Integer.parseInt(values.get("price"));
        } catch (NumberFormatException e) {
            Logger.error(e);
        }
        // Missing code, name or desc values are passed on as null.
        return new PayPoint(values.get("code"), values.get("name"), price, values.get("desc"));
    }

    public static PayPoint[] getPayPoints() {
        List<PayPoint> points = new ArrayList<>();
        if (settings != null) {
            // Visits sections in file order and re-reads each by its id, so [paypoint.1] becomes
            // getPayPoint("1").
            for (String section : settings.getSections().keySet()) {
                if (section.startsWith("paypoint.")) {
                    points.add(getPayPoint(section.substring("paypoint.".length())));
                }
            }
        }
        // An empty array, not null, before init or when there are no pay point sections.
        return points.toArray(new PayPoint[0]);
    }
}
