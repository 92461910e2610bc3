/*
 * Robolectric tests of payment, age-check dialogs and exit flows through SdkFacade. GameCenterSDK
 * is told in advance how the next payment or age check answers. Payment tests record OnPayListener
 * callbacks and look at the oppo_pay shared preferences. Those preferences hold the pending pay id
 * and params while Pay.isPaying is true and are emptied once the result arrives. Timed dialogs are
 * reached by moving the main looper's clock with Games.idleFor.
 */
package com.myapp.sdkproxy.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cylaza.sdk.Pay;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.nearme.game.sdk.GameCenterSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayAndAppTest {
    private final List<String> log = new ArrayList<>();
    /**
     * Records every pay callback into log with its arguments.
     */
    private final OnPayListener payListener = Games.recorder(OnPayListener.class, log);

    /**
     * Extras of the first server event with that name, or null while none has arrived.
     */
    private static JSONObject event(String name) throws Exception {
        for (JSONObject event : Games.server.events()) {
            if (event.getString("event").equals(name)) {
                return event.getJSONObject("extras");
            }
        }
        return null;
    }

    @Test
    public void payWithOrderInfoPaysThePayPointAndReportsIt() throws Exception {
        Activity activity = Games.start();
        // The next payment answers as paid.
        GameCenterSDK.getInstance().answerNextPay(GameCenterSDK.PAY_PAID);
        // Pay point "1" with empty order fields; the params saved below hold that point's id.
        SdkFacade.payWithOrderInfo(activity, "1", "", "", 0, payListener);
        SharedPreferences prefs = activity.getSharedPreferences("oppo_pay", Context.MODE_PRIVATE);
        // Before the looper runs, the payment is in flight and its pay id and params are saved.
        assertTrue(Pay.isPaying);
        assertEquals("1", prefs.getString("payId", null));
        assertEquals("{\"id\":\"001\"}", prefs.getString("params", null));
        Games.idle();
        assertEquals(asList("onPaySuccess"), log);
        assertFalse(Pay.isPaying);
        // Success clears the saved pay state.
        assertTrue(prefs.getAll().isEmpty());
        Games.await(() -> {
            try {
                return event("onPay") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The onPay event is sent in the background, so the test first waits for it, then checks
        // its result code and provider.
        assertEquals("100000", event("onPay").getString("result_code"));
        assertEquals("oppo", event("onPay").getString("provider"));
    }

    @Test
    public void billingAnswersUnpaidOrCancelled() throws Exception {
        Activity activity = Games.start();
        // With the default unpaid answer the first payment fails; the second is set to cancel.
        SdkFacade.payPrice(activity, "2", payListener);
        Games.idle();
        GameCenterSDK.getInstance().answerNextPay(GameCenterSDK.PAY_CANCELED);
        SdkFacade.payWithPrice(activity, "3", "", 0, payListener);
        Games.idle();
        // The failure carries code 100099 and the game center's own code in its message; neither
        // outcome leaves saved pay state.
        assertEquals(asList("onPayFailure [100099, [1010]unpaid]", "onPayCanceled"), log);
        assertTrue(activity.getSharedPreferences("oppo_pay", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void providersThatThisChannelDoesNotServe() throws Exception {
        Activity activity = Games.start();
        // A fee ability other than oppo makes each of the first four pay kinds answer not enabled.
        SdkEnvironment.setPolicies("{\"fee\":{\"ability\":\"other\"}}");
        SdkFacade.payWithOrderInfo(activity, "1", "", "", 0, payListener);
        SdkFacade.subscribe(activity, "1", "", "", 0, payListener);
        SdkFacade.unsubscribe(activity, "1", "", payListener);
        SdkFacade.checkSubscribe(activity, "1", "", payListener);
        // pay goes another way and reports the point as not existing.
        SdkFacade.pay(activity, "1", payListener);
        // With no provider setting, payWithPoint fails with its own message.
        SdkFacade.putConfig("provider", null);
        SdkFacade.payWithPoint(activity, "1", "", payListener);
        String notEnabled = "onPayFailure [100099, [-1]暂未开通]";
        assertEquals(asList(notEnabled, notEnabled, notEnabled, notEnabled, "onPayFailure [100099, [-1]not exist]",
                "onPayFailure [100099, 非法计费请求！]"), log);
    }

    @Test
    public void testPayDialogHasThreeOutcomes() throws Exception {
        Activity activity = Games.start();
        // 0 stands for no button: the dialog is cancelled instead.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        for (int button : buttons) {
            SdkFacade.showTestPayDialog(activity, "1", null, payListener);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message includes the price for point 1.
            assertTrue(shadowOf(dialog).getMessage().toString().contains("6.00元"));
            if (button != 0) {
                dialog.getButton(button).performClick();
            } else {
                dialog.cancel();
            }
            Games.idle();
        }
        // Positive pays, negative fails with -1, and cancel gives onPayCanceled.
        assertEquals(asList("onPaySuccess", "onPayFailure [-1, failed]", "onPayCanceled"), log);
    }

    @Test
    public void loginThenAMinorGetsTheDialogWhoseButtonLogsInAgain() throws Exception {
        Games.start();
        // The game center now reports age 16 for the login check.
        GameCenterSDK.getInstance().setVerifiedAge(16);
        // At 5000 ms no dialog is showing yet; by 8000 ms the minor dialog is up.
        Games.idleFor(5000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Games.idleFor(3000);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(first).getMessage().toString().contains("未成年人"));
        // Its positive button logs in again, and 3000 ms later a new dialog is showing.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Games.idleFor(3000);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unverifiedUserGetsTheDialogAndAnAdultNone() throws Exception {
        Games.start();
        // A null age stands for a user who has not verified.
        GameCenterSDK.getInstance().setVerifiedAge(null);
        Games.idleFor(8000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("实名认证"));
        // The second start resets the age to adult, and no dialog appears within 8000 ms.
        ShadowAlertDialog.reset();
        Games.start();
        Games.idleFor(8000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitConfirmsAndFinishesTheActivity() throws Exception {
        Activity activity = Games.start();
        SdkFacade.exit(activity, Games.recorder(OnExitListener.class, log));
        // The exit confirm comes only after a delay of at most 500 ms, and then the activity
        // finishes.
        Games.idle();
        assertTrue(log.isEmpty());
        Games.idleFor(500);
        assertEquals(asList("onExitConfirm"), log);
        assertTrue(activity.isFinishing());

        SdkFacade.onMoreGame(activity);
        // The game center call is checked through the first log line under its tag.
        assertEquals("jumpLeisureSubject asked", ShadowLog.getLogsForTag("GameCenterSDK").get(0).msg);
        // Negative then positive gives cancel then confirm.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            SdkFacade.showExitDialog(activity, Games.recorder(OnExitListener.class, log));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Games.idle();
        }
        assertEquals(asList("onExitConfirm", "onExitCancel", "onExitConfirm"), log);
    }
}
