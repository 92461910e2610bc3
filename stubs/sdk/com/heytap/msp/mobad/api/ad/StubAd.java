/*
 * Stand-in for the vendor ad SDK (an ad service cannot be had here): what its ads share. Every
 * callback is posted to the main looper. A load with an empty position id, or of a destroyed ad,
 * fails; any other load is ready. A full-screen ad shows a plain placeholder dialog: a tap on it is
 * a click, and dismissing it ends the ad.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

abstract class StubAd {
    static final int ERROR_NO_POSITION = 10001;
    static final int ERROR_DESTROYED = 10002;

    final Context context;
    final String posId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean destroyed;
    private Dialog dialog;

    StubAd(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    abstract void onReady();

    abstract void onFailed(int code, String msg);

    void onShown() {
    }

    void onClicked() {
    }

    void onDismissed(long shownMillis) {
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    public void loadAd() {
        post(() -> {
            if (destroyed) {
                onFailed(ERROR_DESTROYED, "ad destroyed");
            } else if (posId == null || posId.isEmpty()) {
                onFailed(ERROR_NO_POSITION, "empty position id");
            } else {
                ready = true;
                onReady();
            }
        });
    }

    static TextView placeholder(Context context, int colour) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colour);
        return view;
    }

    void showFullScreen(int colour) {
        if (!ready || destroyed || dialog != null) {
            return;
        }
        ready = false;
        TextView view = placeholder(context, colour);
        view.setOnClickListener(v -> onClicked());
        final long shownAt = SystemClock.uptimeMillis();
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            dialog = null;
            onDismissed(SystemClock.uptimeMillis() - shownAt);
        });
        dialog.show();
        post(this::onShown);
    }

    public void destroyAd() {
        destroyed = true;
        ready = false;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
