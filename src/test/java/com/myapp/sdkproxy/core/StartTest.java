/*
 * Robolectric tests of the SDK's start: onCreate filling the facade's app, channel and payment
 * values, start-up finishing with no network, and init listeners hearing of the start whenever
 * they are added. The tests also cover the settings file parser, policies feeding fee ability,
 * provider and cache key, pay points read from settings, SIM info read only once the phone-state
 * permission is granted, and demo mode switching ads off. Most tests begin from Games.start; those
 * that need a fresh start reset and drive init and onCreate themselves.
 */
package com.myapp.sdkproxy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.cylaza.sdk.Pay;
import com.cylaza.sdk.SdkClient;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.OnInitListener;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void onCreateSetsTheWholeSdkGoing() throws Exception {
        Activity activity = Games.start();
        // After onCreate the facade's sdkClient field must hold an SdkClient.
        assertTrue(Games.get(SdkFacade.class, "sdkClient") instanceof SdkClient);
        assertEquals("10001", SdkFacade.getAppId());
        assertEquals("oppo", SdkFacade.getChannelId());
        assertEquals("oppo", SdkFacade.getChannelFromXml());
        assertEquals("com.myapp.sdkproxy", SdkFacade.getPackageName());
        assertEquals("1.0.0", SdkFacade.getVersionName());
        assertEquals("1", SdkFacade.getVersionCode());
        assertEquals("SdkProxy", SdkFacade.getAppName());
        assertEquals("30001", SdkFacade.getPid());
        // No K-pay here, so the provider is the channel, "oppo", and the cache key is "fee_" plus
        // the provider, giving "fee_oppo".
        assertFalse(SdkFacade.isKPay());
        assertEquals("oppo", SdkFacade.getProvider(activity));
        assertEquals("fee_oppo", SdkFacade.getCacheKey());
        assertEquals(3, SdkFacade.getPayPoints().length);
        assertTrue(SdkFacade.isMusicEnabled(activity));
        // Ads asks for its permissions
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        // A nonzero id means the banner layout resolves by name.
        assertTrue(SdkFacade.getResourceId(activity, "R.layout.oppo_activity_banner") != 0);
    }

    @Test
    public void startsWithNoNetworkEachEndInitialized() throws Exception {
        // A free port is taken and released at once, so nothing listens on it and every request to
        // that server fails, giving a start with no network.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The list is read once, before the loop, and each round's wait checks that same list
        // object.
        List<?> pending = (List<?>) Games.get(SdkFacade.class, "pendingInitListeners");
        // Twenty rounds give any race between the failed network start and the initialized flag
        // many chances to show.
        for (int i = 0; i < 20; i++) {
            Games.reset();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkFacade.init(activity);
            SdkFacade.putConfig("server", "http://127.0.0.1:" + port);
            SdkFacade.onCreate(activity);
            // Each round must end initialized with no listener left pending, even though the
            // server is unreachable.
            Games.await(() -> SdkFacade.initialized && pending.isEmpty());
        }
    }

    @Test
    public void initListenersHearOfTheStartWhenEverTheyCome() throws Exception {
        Games.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkFacade.init(activity);
        SdkFacade.putConfig("server", Games.server.url());
        CountDownLatch working = new CountDownLatch(1);
        // the game's own start work takes a while on the config thread
        SdkFacade.addInitListener(new OnInitListener() {
            @Override
            public void onInitSuccess() {
                working.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt is turned into a test failure rather than ignored.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onInitFailure(int code, String reason) {
            }
        });
        SdkFacade.onCreate(activity);
        assertTrue(working.await(10, TimeUnit.SECONDS));
        List<String> log = new ArrayList<>();
        // Added while the first listener is still sleeping; it must still hear onInitSuccess
        // exactly once.
        SdkFacade.addInitListener(Games.recorder(OnInitListener.class, log));
        List<?> pending = (List<?>) Games.get(SdkFacade.class, "pendingInitListeners");
        Games.await(() -> SdkFacade.initialized && pending.isEmpty());
        // a minute on, so initSdk does not take the call for a repeat
        Games.set(SdkFacade.class, "lastInitTime", 0L);
        // A repeat initSdk call after start has finished must answer its own listener with
        // onInitSuccess at once, which gives the log's second entry.
        SdkFacade.initSdk(activity, "", "", Games.recorder(OnInitListener.class, log));
        assertEquals(Arrays.asList("onInitSuccess", "onInitSuccess"), log);
    }

    @Test
    public void settingsKeepSectionsJsonValuesAndSkipComments() throws Exception {
        // Covers comments starting with ";" or "#", a value that itself contains "=", a blank
        // line, a JSON value with "=" inside it, a section header, and a key and value padded with
        // spaces.
        String ini = "; comment\n# comment too\nkey=a=b\n\njson={\"x\":{\"y\":\"=\"}}\n[paypoint.9]\n code = 009 \n";
        IniFile file = new IniFile(new ByteArrayInputStream(ini.getBytes(StandardCharsets.UTF_8)));
        // Keys before any header go in the "." section, and only the first "=" splits key from
        // value.
        assertEquals("a=b", file.getValue(".", "key"));
        assertEquals("{\"x\":{\"y\":\"=\"}}", file.getValue(".", "json"));
        // Spaces around the key and value are trimmed, and the value stays the string "009".
        assertEquals("009", file.getValue("paypoint.9", "code"));
        assertNull(file.getValue(".", "; comment"));
        assertNull(file.getValue("paypoint.9", "key"));
        // The "." section holds only key and json: comment lines and the blank line add nothing.
        assertEquals(2, file.getSection(".").size());
    }

    @Test
    public void policiesFeedFeeProviderAndCacheKey() throws Exception {
        Activity activity = Games.start();
        String fee = "{\"ability\":\"other\",\"other\":{}}";
        // Policies are set before Pay.onCreate, which reads the fee ability from them.
        SdkEnvironment.setPolicies("{\"fee\":" + fee + "}");
        Pay.onCreate(activity);
        // getFee returns the fee object's text unchanged; its ability "other" becomes the
        // provider, and the cache key becomes "fee_other".
        assertEquals(fee, SdkFacade.getFee(activity));
        assertEquals("other", SdkFacade.getFeeAbility());
        assertEquals("other", SdkFacade.getProvider(activity));
        assertEquals("fee_other", SdkFacade.getCacheKey());
        assertEquals("fee_other", SdkFacade.getAbilityInfo("fee").getCacheKey());
    }

    @Test
    public void payPointsComeFromTheSettings() throws Exception {
        Games.start();
        // An id missing from the settings gives null rather than a default pay point.
        assertNull(SdkFacade.getPayPoint("99"));
        assertEquals("100金币", SdkFacade.getPayPoint("1").getLocalizedName());
        assertEquals("6.00元", SdkFacade.getPayPoint("1").getLocalizedPriceString());
    }

    @Test
    public void simInfoIsReadOnlyWithThePermission() throws Exception {
        Activity activity = Games.start();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setSubscriberId("460000000000001");
        // With the permission refused, requestSimInfo must leave IMEI and IMSI unread.
        shadowOf(tm).setReadPhoneStatePermission(false);
        SdkEnvironment.requestSimInfo(activity);
        assertNull(SdkFacade.getImei());
        assertNull(SdkFacade.getImsi());

        shadowOf(tm).setReadPhoneStatePermission(true);
        // A granted phone-state result for request code 100 makes the facade read the SIM values
        // and add the IMEI to the info JSON.
        SdkFacade.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000001", SdkFacade.getImei());
        assertEquals("460000000000001", SdkFacade.getImsi());
        assertEquals("860000000000001", SdkEnvironment.buildInfoJson().getString("imei"));
    }

    @Test
    public void demoTurnsTheFacadeOff() throws Exception {
        Activity activity = Games.start();
        // With demo set to "y", the banner listener hears nothing even after 1000 ms of idling,
        // and neither ad reports ready.
        SdkFacade.putConfig("demo", "y");
        List<String> log = new ArrayList<>();
        SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, Games.recorder(log));
        Games.idleFor(1000);
        assertTrue(log.isEmpty());
        assertFalse(SdkFacade.isBannerAdLoaded(activity));
        assertFalse(SdkFacade.isRewardVideoReady(activity));
    }
}
