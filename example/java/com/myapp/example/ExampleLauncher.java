/*
 * Runs a scripted session against SdkFacade under Robolectric. It configures the facade before the
 * activity lifecycle starts, then runs the init, banner, pay, exchange-code and exit steps in
 * order. Each step swaps in a fresh latch and registers a dynamic-proxy listener that prints its
 * callbacks and counts down on an ending callback. The step then polls the main looper until the
 * latch opens or the poll budget runs out. At the end the activity is torn down and the server
 * stopped.
 */
package com.myapp.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExcodeListener;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnInitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.core.SdkFacade;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vendorserver.VendorServer;

/**
 * The example, run in its host (Robolectric) by "mvn -B -Pexample test": it starts the
 * vendor-server stand-in, points the setting "server" at it, starts GameActivity, then loads and
 * shows a banner, pays one pay point, redeems one exchange code and exits, printing each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /**
     * The proxies read this field when a callback arrives, not when they are created. A callback
     * therefore counts down whichever latch the current step has installed.
     */
    private CountDownLatch done;

    /** A listener that prints each callback it receives; one of the last ones ends the step. */
    private <T> T printing(final String step, Class<T> type, final String... last) {
        // Builds a java.lang.reflect.Proxy for the interface. Each interface method call is
        // printed and returns null, which fits these listeners because all their methods are void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // args is null for methods without parameters, so only the name is printed. For
            // example, onPayFailure(-1, msg) prints "pay: onPayFailure [-1, msg]".
            System.out.println(step + ": " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            // Several names can end a step, such as success or failure, and whichever arrives
            // first opens the latch. A later one counts down a latch already at zero, which has no
            // effect.
            if (Arrays.asList(last).contains(method.getName())) {
                done.countDown();
            }
            return null;
        }));
    }

    private void waitForStep() throws InterruptedException {
        // Polls at most 1000 times. Each round advances the paused main looper by 10 ms so posted
        // work runs, then sleeps 10 ms so background threads progress. If the budget runs out, the
        // step just moves on without failing.
        for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // Started first so its url can be written to the setting "server" before the lifecycle
        // begins.
        VendorServer server = VendorServer.start();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // get() returns the activity without running onCreate, so SdkFacade.init and putConfig run
        // before any lifecycle call reaches the facade.
        GameActivity activity = controller.get();
        SdkFacade.init(activity);
        SdkFacade.putConfig("server", server.url());
        // The latch exists before setup and before the listener is added, so any callback the
        // listener receives finds a latch to count down.
        done = new CountDownLatch(1);
        // setup() drives create, start, postCreate, resume and visible, and GameActivity forwards
        // each of these to SdkFacade.
        controller.setup();
        SdkFacade.addInitListener(printing("init", OnInitListener.class, "onInitSuccess", "onInitFailure"));
        waitForStep();

        done = new CountDownLatch(1);
        SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, printing("banner", OnAdListener.class, "onAdOpened", "onAdFailed"));
        SdkFacade.showBannerAd(activity);
        waitForStep();

        done = new CountDownLatch(1);
        // Pays pay point id 1, with empty strings and 0 for the remaining arguments. Any of the
        // three pay outcomes ends the step.
        SdkFacade.payWithOrderInfo(activity, "1", "", "", 0,
                printing("pay", OnPayListener.class, "onPaySuccess", "onPayFailure", "onPayCanceled"));
        waitForStep();

        done = new CountDownLatch(1);
        SdkFacade.redeemExcode(activity, "GOLD0100", printing("excode", OnExcodeListener.class, "onSuccess", "onFailure"));
        waitForStep();

        done = new CountDownLatch(1);
        SdkFacade.exit(activity, printing("exit", OnExitListener.class, "onExitConfirm", "onExitCancel"));
        waitForStep();
        // Shows whether the exit step made SdkFacade finish the activity.
        System.out.println("activity finishing: " + activity.isFinishing());
        // Pause, stop and destroy reach SdkFacade through GameActivity before the server is
        // stopped.
        controller.pause().stop().destroy();
        server.stop();
    }
}
