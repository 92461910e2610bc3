/*
 * Robolectric tests of the banner, interstitial and reward video flows reached through SdkFacade.
 * Each test starts from Games.start and drives SdkFacade calls. It then runs the main looper with
 * Games.idle or idleFor so posted callbacks and timed reloads happen. Checks cover the callback
 * names that Games.recorder writes, plus view visibility. The fee helper swaps in a fee config and
 * calls Ads.onCreate again for per-test options. Private fields of Ads are read through
 * reflection.
 */
package com.myapp.sdkproxy.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.cylaza.sdk.Ads;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.myapp.sdkproxy.AdPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Callback log for the listener given to each load call, in the order the callbacks came.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * oppo holds extra JSON members placed after the three position ids inside the oppo object.
     * Ads.onCreate is then called with the activity so the new config is read.
     */
    private static void fee(Activity activity, String oppo) {
        SdkFacade.putConfig("config.ability.fee", "{\"ability\":\"oppo\",\"oppo\":{\"interstitialad_posid\":\"11\","
                + "\"rewardvideoad_posid\":\"12\",\"bannerad_posid\":\"13\"," + oppo + "}}");
        Ads.onCreate(activity);
    }

    /**
     * Looks the container up by resource name each time, so it finds the one in whichever activity
     * is passed.
     */
    private static View banner(Activity activity) {
        return activity.findViewById(SdkFacade.getResourceId(activity, "R.id.banner_ad_container"));
    }

    /**
     * Reads Ads' private mBannerAd field and returns that banner's view.
     */
    private static View bannerAd() throws Exception {
        return ((BannerAd) Games.get(Ads.class, "mBannerAd")).getAdView();
    }

    /**
     * Works on the latest dialog Robolectric saw. With tap, it clicks the first child of the
     * content view before dismissing. It then runs the looper so close callbacks arrive.
     */
    private static Dialog tapAndClose(boolean tap) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (tap) {
            ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        dialog.dismiss();
        Games.idle();
        return dialog;
    }

    @Test
    public void bannerLoadsShowsHidesAndComesBackAfterAnInterstitial() throws Exception {
        Activity activity = Games.start();
        List<String> added = new ArrayList<>();
        // Listener added beside the load listener; it must end up with the same callbacks.
        SdkFacade.addBannerAdListener(activity, Games.recorder(added));
        SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, Games.recorder(log));
        Games.idle();
        assertEquals(asList("onAdLoaded"), log);
        assertTrue(SdkFacade.isBannerAdLoaded(activity));
        // A loaded banner stays invisible until showBannerAd.
        assertEquals(View.INVISIBLE, banner(activity).getVisibility());
        SdkFacade.showBannerAd(activity);
        Games.idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        ((ViewGroup) banner(activity)).getChildAt(0).performClick();
        assertEquals(asList("onAdLoaded", "onAdOpening"), log);
        assertEquals(log, added);

        SdkFacade.loadInterstitialAd(activity, null);
        Games.idle();
        SdkFacade.showInterstitialAd(activity);
        Games.idle();
        // Showing an interstitial hides the banner, and closing it shows the banner again.
        assertEquals(View.INVISIBLE, banner(activity).getVisibility());
        tapAndClose(false);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());

        SdkFacade.hideBannerAd(activity);
        Games.idle();
        assertEquals(View.INVISIBLE, banner(activity).getVisibility());
        // showBannerAd with TOP followed by destroyBannerAd, before the looper runs, still leaves
        // the container visible.
        SdkFacade.showBannerAd(activity, AdPosition.TOP);
        SdkFacade.destroyBannerAd(activity);
        Games.idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void bannerClosedWithItsCloseControlLoadsAgainAfterThreeSeconds() throws Exception {
        Activity activity = Games.start();
        SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, Games.recorder(log));
        SdkFacade.showBannerAd(activity);
        Games.idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        ((ViewGroup) ((ViewGroup) banner(activity)).getChildAt(0)).getChildAt(1).performClick();
        Games.idle();
        assertEquals(asList("onAdLoaded", "onAdOpened", "onAdClosed"), log);
        assertEquals(View.GONE, banner(activity).getVisibility());
        assertFalse(SdkFacade.isBannerAdLoaded(activity));
        // At 2999 ms no reload has come, so the log still has three entries; one more millisecond
        // reaches the 3000 ms delay.
        Games.idleFor(2999);
        assertEquals(3, log.size());
        Games.idleFor(1);
        Games.idle();
        assertEquals("onAdLoaded", log.get(3));
        assertTrue(SdkFacade.isBannerAdLoaded(activity));
        SdkFacade.showBannerAd(activity);
        Games.idle();
        assertTrue(bannerAd().isShown());
    }

    @Test
    public void bannerOfARecreatedActivityShowsInIt() throws Exception {
        Activity activity = Games.start();
        SdkFacade.loadBannerAd(activity, AdPosition.BOTTOM, Games.recorder(log));
        SdkFacade.showBannerAd(activity);
        Games.idle();
        // rotated: the activity is destroyed and made again
        SdkFacade.onDestroy();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        SdkFacade.onCreate(recreated);
        SdkFacade.loadBannerAd(recreated, AdPosition.BOTTOM, Games.recorder(log));
        SdkFacade.showBannerAd(recreated);
        Games.idle();
        // The same banner view must now sit in the new activity's container.
        assertSame(banner(recreated), bannerAd().getParent());
        assertTrue(bannerAd().isShown());
    }

    @Test
    public void interstitialShowsOnceAnIntervalAndReloadsAfterClose() throws Exception {
        Activity activity = Games.start();
        List<String> added = new ArrayList<>();
        SdkFacade.addInterstitialAdListener(activity, Games.recorder(added));
        assertFalse(SdkFacade.isInterstitialReady(activity));
        SdkFacade.loadInterstitialAd(activity, Games.recorder(log));
        Games.idle();
        assertTrue(SdkFacade.isInterstitialReady(activity));
        SdkFacade.showInterstitialAd(activity);
        Games.idle();
        tapAndClose(true);
        // The tap adds onAdOpening between opened and closed, and the added listener sees the same
        // sequence.
        assertEquals(asList("onAdLoaded", "onAdOpened", "onAdOpening", "onAdClosed"), log);
        assertEquals(log, added);
        // 3000 ms after the close, the interstitial loads again.
        Games.idleFor(3000);
        assertEquals("onAdLoaded", log.get(4));
        // isInterstitialAdLoaded reports the ad alone, while isInterstitialReady below also takes
        // the show interval into account.
        assertTrue(Ads.isInterstitialAdLoaded(activity));
        // the stand-in config's interval is 30 s
        assertFalse(SdkFacade.isInterstitialReady(activity));
    }

    @Test
    public void videoInterstitialCompletesBeforeItCloses() throws Exception {
        Activity activity = Games.start();
        // Config makes the interstitial a video ad.
        fee(activity, "\"video_interstitialad\":\"true\"");
        SdkFacade.loadInterstitialAd(activity, Games.recorder(log));
        Games.idle();
        SdkFacade.showInterstitialAd(activity);
        Games.idle();
        tapAndClose(false);
        // Without a tap there is no onAdOpening entry.
        assertEquals(asList("onAdLoaded", "onAdOpened", "onAdClosed"), log);
        SdkFacade.destroyInterstitialAd(activity);
        Games.idle();
        // Destroying clears Ads' video interstitial field.
        assertNull(Games.get(Ads.class, "mInterstitialVideoAd"));
    }

    @Test
    public void rewardVideoRewardsAtTheEndAndLoadsAgainAfterDestroy() throws Exception {
        Activity activity = Games.start();
        List<String> added = new ArrayList<>();
        SdkFacade.addRewardVideoAdListener(activity, Games.recorder(added));
        SdkFacade.loadRewardVideoAd(activity, Games.recorder(log));
        Games.idle();
        assertTrue(SdkFacade.isRewardVideoReady(activity));
        SdkFacade.showRewardVideoAd(activity);
        Games.idle();
        tapAndClose(true);
        // onAdRewarded comes after completion and before close; its two arguments print as an
        // empty string and 0.0.
        assertEquals(asList("onAdLoaded", "onAdStarted", "onAdOpening", "onAdCompleted", "onAdRewarded [, 0.0]", "onAdClosed"), log);
        assertEquals(log, added);

        SdkFacade.destroyRewardVideoAd(activity);
        Games.idle();
        log.clear();
        SdkFacade.loadRewardVideoAd(activity, Games.recorder(log));
        Games.idle();
        // After destroy, a fresh load reports onAdLoaded once.
        assertEquals(asList("onAdLoaded"), log);
    }

    @Test
    public void interstitialInPlaceOfRewardVideoRewardsOnlyAfterATap() throws Exception {
        Activity activity = Games.start();
        // The reward video is served by an interstitial.
        fee(activity, "\"rewardvideoad_useinterst\":\"true\"");
        SdkFacade.loadRewardVideoAd(activity, Games.recorder(log));
        Games.idle();
        SdkFacade.showRewardVideoAd(activity);
        Games.idle();
        // Closing without a tap gives no onAdRewarded.
        tapAndClose(false);
        // created and loaded, then loaded again by the same load call
        assertEquals(asList("onAdLoaded", "onAdLoaded", "onAdOpened", "onAdClosed"), log);
        Games.idleFor(3000);
        // Sets lastRewardVideoTime back to 0, as Games.reset does, so the earlier show's time does
        // not hold this one back.
        Games.set(SdkFacade.class, "lastRewardVideoTime", 0L);
        log.clear();
        SdkFacade.showRewardVideoAd(activity);
        Games.idle();
        tapAndClose(true);
        // Only a close after a tap gets onAdRewarded.
        assertEquals(asList("onAdOpened", "onAdRewarded [, 0.0]", "onAdClosed"), log);
    }

    @Test
    public void emptyPositionIdFailsAndRetries() throws Exception {
        Activity activity = Games.start();
        // Gives the interstitial an empty position id, which makes each load fail.
        fee(activity, "\"interstitialad_posid\":\"\"");
        SdkFacade.loadInterstitialAd(activity, Games.recorder(log));
        Games.idle();
        assertEquals(asList("onAdFailed [empty position id]"), log);
        // After 30000 ms exactly one retry has failed again, so a failed load is retried on a
        // timer.
        Games.idleFor(30000);
        assertEquals(asList("onAdFailed [empty position id]", "onAdFailed [empty position id]"), log);
        assertFalse(SdkFacade.isInterstitialReady(activity));
    }

    @Test
    public void adStateOffKeepsThatKindAway() throws Exception {
        // ad_state with interstitial set to 0 turns interstitials off for this app, while reward
        // videos still load.
        Activity activity = Games.start("{\"ad_state\":{\"interstitial\":0}}");
        SdkFacade.loadInterstitialAd(activity, Games.recorder(log));
        SdkFacade.loadRewardVideoAd(activity, Games.recorder(log));
        Games.idle();
        // Only the reward video reports; the interstitial load gives no callback at all.
        assertEquals(asList("onAdLoaded"), log);
        assertFalse(SdkFacade.isInterstitialReady(activity));
        assertTrue(SdkFacade.isRewardVideoReady(activity));
    }
}
