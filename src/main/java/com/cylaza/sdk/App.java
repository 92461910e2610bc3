/*
 * Connects an activity's lifecycle to the game center SDK, including login and age verification.
 * onCreate stores the activity and a main-looper handler, then schedules a login five seconds
 * later. A successful login fetches the token and ssoid, which feed a user info request and a game
 * info report, and three seconds later runs a verified-info check that can show a blocking dialog.
 * Every callback shares the static _activity and _handler, so onCreate must run before onExit, the
 * login paths or the dialog. onExit lets the SDK confirm the exit, then notifies the listener and
 * finishes the activity after a short delay.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.heytap.msp.mobad.api.MobAdManager;
import com.myapp.sdkproxy.OnExitListener;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

public class App
{
    private static final String TAG = "App";

    /**
     * Set by onCreate and read by showAlertDialog and the no-argument onDestroy, so both depend on
     * onCreate having run.
     */
    private static Activity _activity;
    /**
     * Bound to the main looper of the activity given to onCreate, so the delayed login,
     * verified-info check and exit runnables run on the UI thread; onDestroy removes every one
     * still pending.
     */
    private static Handler _handler;

    public static boolean isPaying;

    public static boolean isMusicEnable(Activity activity)
    {
        return true;
    }

    public static void init(Activity activity)
    {
    }

    public static void onCreate(final Activity activity)
    {
        _activity = activity;
        _handler = new Handler(activity.getMainLooper());
        // The login is deferred five seconds after creation; if onDestroy runs first,
        // removeCallbacksAndMessages drops it and no login happens.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.login(activity);
            }
        }, 5000);
        // The newest version code is requested, but both callbacks leave the result unused.
        GameCenterSDK.getInstance().getNewestVersionCode(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s, int i) {
            }
        });
    }
    public static void onResume(Activity activity)
    {

    }

    public static void onPause(Activity activity)
    {

    }

    public static boolean isAdShow = false;
      
    public static void onDestroy(Activity activity)
    {
        // The null check covers onDestroy being reached before onCreate has created the handler.
        if (_handler != null) _handler.removeCallbacksAndMessages(null);
        MobAdManager.getInstance().exit(activity);
    }
    
    public static void onDestroy()
    {
    	// Delegates to the activity-taking overload with the activity stored by onCreate.
    	onDestroy(_activity);
    }
    
    public static void onMoreGame(Activity activity) {
        // The jump is posted with runOnUiThread, so callers on any thread can trigger it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterSDK.getInstance().jumpLeisureSubject();
            }
        });
    }

    public static void onExit(final Activity activity, final OnExitListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        // The listener and finish run 500 ms after the SDK confirms the exit; this
                        // uses _handler, so onCreate must have run, and an exception from finish
                        // is printed rather than passed on.
                        _handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onExitConfirm();
                                try
                                {
                                    activity.finish();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    /**
     * Filled by getTokenAndSsoid and read by getUserInfo; both stay null until the first token
     * call succeeds.
     */
    private static String _token;
    private static String _ssoid;

    private static void login(final Activity activity)
    {
        // On success, token retrieval starts at once and the verified-info check runs three
        // seconds later; the two are not chained, so the check can run before the token arrives. A
        // failure is ignored and nothing is retried.
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                getTokenAndSsoid(activity);
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getVerifiedInfo();
                    }
                }, 3000);
            }

            @Override
            public void onFailure(String s, int i) {

            }
        });
    }

    private static void getTokenAndSsoid(final Activity activity)
    {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // getString throws when a key is missing, which skips both follow-up requests;
                    // if token parses but ssoid does not, _token already holds the new value.
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e(TAG, "doGetTokenAndSsoid success");
                    _token = jsonObject.getString("token");
                    _ssoid = jsonObject.getString("ssoid");
                    // Both follow-ups run only after both fields are set, because getUserInfo
                    // builds its request from them.
                    getUserInfo(activity);
                    reportUserGameInfoData(activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s, int i) {
            }
        });
    }

    private static void getUserInfo(Activity activity)
    {
        ReqUserInfoParam reqUserInfoParam = new ReqUserInfoParam(_token, _ssoid);
        GameCenterSDK.getInstance().doGetUserInfo(reqUserInfoParam, new ApiCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(String s, int i) {

            }
        });
    }

    private static void reportUserGameInfoData(Activity activity)
    {
        // Every field is fixed: the string "default" for each text argument, 0 for the numeric one
        // and null for the last.
        ReportUserGameInfoParam reportUserGameInfoParam = new ReportUserGameInfoParam("default"
                , "default"
                , 0
                , "default"
                , "default"
                , "default", null);
        GameCenterSDK.getInstance().doReportUserGameInfoData(reportUserGameInfoParam, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s, int i) {
            }
        });
    }

    private static void getVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try
                {
                    // The response is read as an integer age; for example "16" shows the notice
                    // with isMinor true, "18" or above does nothing, and a non-numeric response is
                    // caught and printed.
                    int age = Integer.parseInt(response);
                    if(age < 18)
                        showAlertDialog("温馨提示", "根据国家防沉迷统一的相关要求，由于您是未成年人，仅能在周五、周六、周日及法定节假日20时至21时进入游戏。", true);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // Code 1012 has an empty branch; only 1013 shows the notice, also with isMinor
                // true, and every other code is ignored.
                if(code == 1012) {
                } else if (code == 1013) {
                    showAlertDialog("温馨提示", "根据国家防沉迷通知的相关要求，请实名认证后进行游戏。", true);
                }
            }
        });
    }

    private static void showAlertDialog(String title, String msg, final boolean isMinor)
    {
        // The dialog is built on the activity stored by onCreate, not on any caller's activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // For minors, the button restarts the login flow, which fetches tokens and runs
                // the verified-info check again, so the dialog comes back after each login while
                // the result stays the same.
                if(isMinor) {
                    Log.e(TAG, "强制用户下线");
                    login(_activity);
                }
            }
        });
        // Not cancelable, so back presses and outside taps cannot close it; only the single button
        // dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
