/*
 * Test helper that brings the SDK to an initialized state for each test and lets tests reach
 * private statics. start calls reset, then patches the app's config on a fresh VendorServer and
 * creates an activity. It then runs SdkFacade.init, points the "server" setting at the
 * VendorServer URL, calls onCreate and waits until SdkFacade.initialized is set. reset clears
 * static state in SdkFacade, Ads, Pay, the listener lists, SdkEnvironment and GameCenterSDK.
 * await, idle and idleFor run Robolectric's main looper so posted work and delays happen.
 */
package com.myapp.sdkproxy.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cylaza.sdk.Ads;
import com.cylaza.sdk.Pay;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.app.agreement.ProtocolManager;
import com.nearme.game.sdk.GameCenterSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import vendorserver.VendorServer;

/** Starts the SDK as a game does, against a fresh vendor-server stand-in; statics outlive a test. */
public class Games {
    /**
     * Server of the current start. reset stops the previous one and starts another; tests read its
     * data and recorded events.
     */
    public static VendorServer server;

    public static Activity start() throws Exception {
        return start("{}");
    }

    /** confPatch: keys put into the stand-in's config of appid 10001 before the start. */
    public static Activity start(String confPatch) throws Exception {
        reset();
        // Edits the server's data in place, so the patch holds until the next reset replaces the
        // server.
        JSONObject conf = server.data.getJSONObject("apps").getJSONObject("10001");
        JSONObject patch = new JSONObject(confPatch);
        for (Iterator<String> keys = patch.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Top-level keys only: a patch value replaces the whole existing value, e.g.
            // {"ad_state":{"interstitial":0}} drops any other ad_state members.
            conf.put(key, patch.get(key));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkFacade.init(activity);
        // Set after init and before onCreate, so requests started by onCreate resolve to this
        // server through HttpClient.resolve.
        SdkFacade.putConfig("server", server.url());
        SdkFacade.onCreate(activity);
        await(() -> SdkFacade.initialized);
        // Drops activities the start launched, so tests see only the ones they cause.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static void reset() throws Exception {
        // the config fetch of the last start clears the pending init listeners when it ends
        List<?> pending = (List<?>) get(SdkFacade.class, "pendingInitListeners");
        // Waiting first keeps a request from the previous test from finishing into the new state.
        await(pending::isEmpty);
        if (server != null) {
            server.stop();
        }
        server = VendorServer.start();
        // Zeroed so time-based checks do not carry over from an earlier test.
        for (String name : new String[] {"lastInitTime", "lastInterstitialTime", "lastRewardVideoTime"}) {
            set(SdkFacade.class, name, 0L);
        }
        SdkFacade.initialized = false;
        SdkFacade.setSdkClient(null);
        for (Field field : Ads.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            // Resets each non-final static of Ads to false, 0, 0L or null by its type; List and
            // Random fields are left as they are.
            if (Modifier.isStatic(mods) && !Modifier.isFinal(mods) && field.getType() != List.class && field.getType() != Random.class) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : field.getType() == long.class ? 0L
                        : field.getType() == int.class ? (Object) 0 : null);
            }
        }
        Pay.isPaying = false;
        ISdkClient.BANNER_AD_LISTENERS.clear();
        ISdkClient.INTERSTITIAL_AD_LISTENERS.clear();
        ISdkClient.REWARD_VIDEO_AD_LISTENERS.clear();
        SdkEnvironment.getInfoMap().clear();
        SdkEnvironment.setPluginPolicies("{}");
        set(ProtocolManager.class, "instance", null);
        // Defaults each test starts from: the next pay answers unpaid and the user is an adult.
        GameCenterSDK.getInstance().answerNextPay(GameCenterSDK.PAY_UNPAID);
        GameCenterSDK.getInstance().setVerifiedAge(GameCenterSDK.ADULT_AGE);
    }

    public static OnAdListener recorder(List<String> log) {
        return recorder(OnAdListener.class, log);
    }

    /** A listener that writes each callback into the log: its name, and its arguments if it has any. */
    public static <T> T recorder(Class<T> type, final List<String> log) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> log.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)))));
    }

    /**
     * Reads a static field, private ones included; getDeclaredField finds only fields declared by
     * that class itself.
     */
    public static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, since the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs due main-looper tasks between checks, so callbacks posted from background
            // threads can land.
            idle();
            Thread.sleep(5);
        }
        // One last run delivers work posted just as the condition became true.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on. */
    public static void idleFor(long millis) {
        // Also runs the tasks that fall due within the advanced time, such as delayed reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
