/*
 * Stand-in for the vendor game-centre SDK (sign-in and billing services cannot be had here).
 * Every answer is posted to the main looper. Login, token, user info, the game-info report and the
 * version answer success. The verified age is an adult's unless a test sets another age or the
 * not-verified failure. Billing answers unpaid; only a test's own call (answerNextPay) makes the
 * next payment answer paid or cancelled.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    public static final int PAY_PAID = 0;
    public static final int PAY_CANCELED = 1004;
    public static final int PAY_UNPAID = 1010;
    public static final int NOT_VERIFIED = 1013;
    public static final int ADULT_AGE = 30;

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextPayAnswer = PAY_UNPAID;
    private Integer verifiedAge = ADULT_AGE;
    private String token;
    private String ssoid;

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** For tests: the next payment answers paid (PAY_PAID), cancelled (PAY_CANCELED) or unpaid. */
    public void answerNextPay(int answer) {
        nextPayAnswer = answer;
    }

    /** For tests: the verified age, or null for a user who is not verified. */
    public void setVerifiedAge(Integer age) {
        verifiedAge = age;
    }

    private void success(final ApiCallback callback, final String result) {
        main.post(() -> callback.onSuccess(result));
    }

    private void failure(final ApiCallback callback, final String msg, final int code) {
        main.post(() -> callback.onFailure(msg, code));
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        token = UUID.randomUUID().toString();
        ssoid = String.valueOf(Math.abs(token.hashCode()));
        success(callback, "login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            failure(callback, "not logged in", 1003);
            return;
        }
        try {
            success(callback, new JSONObject().put("token", token).put("ssoid", ssoid).toString());
        } catch (JSONException e) {
            failure(callback, e.getMessage(), -1);
        }
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (param.token == null || !param.token.equals(token)) {
            failure(callback, "bad token", 1003);
            return;
        }
        try {
            success(callback, new JSONObject().put("ssoid", param.ssoid).put("userName", "player" + param.ssoid).toString());
        } catch (JSONException e) {
            failure(callback, e.getMessage(), -1);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        Log.i(TAG, "game info of " + param.gameId + " on " + param.service + ", level " + param.roleLevel);
        success(callback, "reported");
    }

    public void getNewestVersionCode(ApiCallback callback) {
        success(callback, "1");
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        if (verifiedAge == null) {
            failure(callback, "not verified", NOT_VERIFIED);
        } else {
            success(callback, String.valueOf(verifiedAge));
        }
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, SinglePayCallback callback) {
        int answer = nextPayAnswer;
        nextPayAnswer = PAY_UNPAID;
        Log.i(TAG, "pay " + payInfo);
        if (answer == PAY_PAID) {
            success(callback, "paid");
        } else if (answer == PAY_CANCELED) {
            failure(callback, "canceled", PAY_CANCELED);
        } else {
            failure(callback, "unpaid", PAY_UNPAID);
        }
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        main.post(callback::exitGame);
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject asked");
    }
}
