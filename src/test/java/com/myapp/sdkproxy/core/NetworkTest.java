/*
 * Robolectric tests of the SDK's network paths against the VendorServer that Games.start sets up.
 * They cover remote config, online policy sync, redeem codes, event reporting and host
 * redirection. Tests wait on background requests with Games.await and inspect what the server
 * recorded through Games.server.events(). The log is a synchronized list because the test thread
 * polls its size while callbacks are added.
 */
package com.myapp.sdkproxy.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExcodeListener;
import com.myapp.sdkproxy.net.HttpClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /**
     * True when any event the server recorded has that name; optString gives "" when the field is
     * missing.
     */
    private static boolean hasEvent(String name) {
        for (JSONObject event : Games.server.events()) {
            if (event.optString("event").equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void remoteConfigTakesEffectWithoutItsExt() throws Exception {
        // Patch sets interval 5, debug 2 and delay 100 in the app's remote config.
        Activity activity = Games.start("{\"interval\":5,\"debug\":2,\"delay\":100}");
        JSONObject config = new JSONObject(SdkFacade.getPublicConfig());
        assertEquals(5, config.getInt("interval"));
        // The public config is returned without its ext member.
        assertFalse(config.has("ext"));
        // With this config, logError shows its message as a toast.
        SdkFacade.logError("tag", "shown as a toast");
        Games.idle();
        assertEquals("shown as a toast", ShadowToast.getTextOfLatestToast());
        SdkFacade.loadInterstitialAd(activity, (OnAdListener) null);
        Games.idle();
        // With this config the interstitial is not ready after a load and one looper run.
        assertFalse(SdkFacade.isInterstitialReady(activity));
    }

    @Test
    public void configAnswerWithAnotherCodeLeavesTheConfigAsItWas() throws Exception {
        Activity activity = Games.start();
        Games.server.data.getJSONObject("apps").getJSONObject("10001").put("interval", 99);
        // A request under app id 99999 gets an answer with another code. The interval must stay
        // 30, not the 99 just written for 10001.
        SdkFacade.setAppId("99999");
        SdkFacade.initialized = false;
        SdkFacade.onCreate(activity);
        Games.await(() -> SdkFacade.initialized);
        assertEquals(30, new JSONObject(SdkFacade.getPublicConfig()).getInt("interval"));
    }

    @Test
    public void onlineSyncGetsNoVerdictAndWhatItAppliesReadsBack() throws Exception {
        Activity activity = Games.start();
        ShadowLog.clear();
        SdkFacade.checkOnlineUpdate(activity, null);
        // Waits until a log line under the SdkProxy tag mentions HTTP 404, the IOException text
        // HttpClient uses for that status.
        Games.await(() -> ShadowLog.getLogsForTag("SdkProxy").stream().anyMatch(l -> l.msg.contains("HTTP 404")));
        // The failed sync applies nothing, so ad_unit is still absent.
        assertNull(SdkFacade.getConfigValue(activity, "ad_unit"));
        // Policies set directly are read back by getConfigValue.
        SdkEnvironment.setPluginPolicies("{\"ad_unit\":\"plugin-1\"}");
        assertEquals("plugin-1", SdkFacade.getConfigValue(activity, "ad_unit"));
    }

    @Test
    public void excodeDialogRedeemsGoodCodesOnce() throws Exception {
        Activity activity = Games.start();
        SdkFacade.showExcodeDialog(activity, Games.recorder(OnExcodeListener.class, log));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(SdkFacade.getResourceId(activity, "R.id.excode"));
        int redeem = SdkFacade.getResourceId(activity, "R.id.excode_alert_dialog_button_left");
        // The seven- and nine-character codes fail locally with a toast and send nothing. The
        // eight-character ones go to the server, so the loop waits for the listener.
        for (String code : new String[] {"GOLD010", "GOLD01000", "NONE0000", "GOLD0100"}) {
            int before = log.size();
            field.setText(code);
            dialog.findViewById(redeem).performClick();
            if (code.length() != 8) {
                assertEquals("请输入8位的兑换码", ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            } else {
                Games.await(() -> log.size() > before);
            }
        }
        // The unknown code fails and the good one succeeds with its reward JSON; the success
        // closes the dialog.
        assertEquals(asList("onFailure [兑换码不存在]", "onSuccess [{\"gold\":100}]"), log);
        assertFalse(dialog.isShowing());

        // Redeeming the same code again must fail, since each code redeems only once.
        SdkFacade.redeemExcode(activity, "GOLD0100", Games.recorder(OnExcodeListener.class, log));
        Games.await(() -> log.size() == 3);
        // With the server stopped, the request fails and the listener still gets onFailure.
        Games.server.stop();
        SdkFacade.redeemExcode(activity, "GEMS0050", Games.recorder(OnExcodeListener.class, log));
        Games.await(() -> log.size() == 4);
        assertEquals(asList("onFailure [兑换码已使用]", "onFailure [网络错误]"), log.subList(2, 4));
    }

    @Test
    public void eventsReachTheServerUnlessDemo() throws Exception {
        Activity activity = Games.start();
        // demo "y" keeps logEvent from sending; "n" lets it through.
        SdkFacade.putConfig("demo", "y");
        SdkFacade.logEvent("in_demo", "1");
        SdkFacade.putConfig("demo", "n");
        SdkFacade.logEvent("level_up", "3");
        // Lifecycle calls are reported to the server as events too.
        SdkFacade.onResume(activity);
        Games.await(() -> hasEvent("level_up") && hasEvent("onResume"));
        assertFalse(hasEvent("in_demo"));
        for (JSONObject event : Games.server.events()) {
            if (event.getString("event").equals("level_up")) {
                assertEquals("10001", event.getString("appid"));
                assertEquals("oppo", event.getString("chid"));
                assertEquals("3", event.getJSONObject("extras").getString("value"));
                // The level_up event carries the app id, the channel, its value under extras and a
                // 32-character session.
                assertEquals(32, event.getString("session").length());
            }
        }
    }

    @Test
    public void serverSettingTakesThePlaceOfTheVendorHost() throws Exception {
        Activity activity = Games.start();
        // The trailing slash is stripped by resolve before the path is added.
        SdkFacade.putConfig("server", Games.server.url() + "/");
        // Only the path and query of this address are kept, so the request goes to the local
        // server. Its answer for an unknown code has a 2xx status and "code":"404" in the body.
        byte[] answer = new HttpClient(activity).get("https://open.sdkvendor.example/api/i/excode.do?excode=NONE0000");
        assertTrue(new String(answer, StandardCharsets.UTF_8).contains("\"code\":\"404\""));
    }
}
