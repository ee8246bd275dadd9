/*
 * Robolectric tests of the full-screen ad manager as the launcher builds it. Each test starts the
 * activity, answers Allow to the consent dialog and passes the delay between ads, then drives ads
 * through "gs:" tweets or showAd. Outcomes are read from logs: onAdFinished lines under
 * GSAds_Fullscreen count ads the game stopped waiting on, and MobileAds lines record ads that were
 * actually shown.
 */
package com.welbelia.player;

import static com.welbelia.player.PlayerTestSupport.answerConsent;
import static com.welbelia.player.PlayerTestSupport.drainRenderer;
import static com.welbelia.player.PlayerTestSupport.idleMain;
import static com.welbelia.player.PlayerTestSupport.logs;
import static com.welbelia.player.PlayerTestSupport.passAdDelay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GSFullScreenAdManagerTest {
    /**
     * The MobileAds log line produced when the interstitial is shown.
     */
    private static final String INTERSTITIAL = "show interstitial ca-app-pub-3940256099942544/1033173712";

    private ActivityController<GSGameWrapperActivity> controller;
    private GSGameWrapperActivity activity;

    @Before
    public void startWithConsent() {
        // The manager logs each onAdFinished at debug level.
        ShadowLog.setLoggable("GSAds_Fullscreen", Log.DEBUG);
        controller = Robolectric.buildActivity(GSGameWrapperActivity.class).setup();
        activity = controller.get();
        // Allow lets the ad providers init; without it no AdMob ad would show.
        answerConsent(activity, AlertDialog.BUTTON_POSITIVE);
        passAdDelay();
    }

    private static int adsFinished() {
        // Counts exact onAdFinished messages; any other line under the tag is ignored.
        return Collections.frequency(logs("GSAds_Fullscreen"), "onAdFinished");
    }

    @Test
    public void interstitialByNameShowsOnceAndTheManagerAcceptsTheNextWhenItEnds() {
        activity.tweet("gs:showInterstitialAd", false, "admob");
        // A second ad while one is showing is dropped, without an onAdFinished of its own.
        activity.tweet("gs:showInterstitialAd", false, "admob");
        // Nothing has finished yet, because the load and show wait on the main looper.
        assertEquals(0, adsFinished());

        idleMain();
        assertEquals(Collections.singletonList(INTERSTITIAL), logs("MobileAds"));
        // One show and one finish: the dropped second request left no trace.
        assertEquals(1, adsFinished());

        // Once past the delay again, a new request is accepted and shows a second time.
        passAdDelay();
        activity.tweet("gs:showInterstitialAd", false, "admob");
        idleMain();
        assertEquals(2, logs("MobileAds").size());
    }

    @Test
    public void rewardedAdSendsTheRewardToTheEngine() throws Exception {
        // Makes the next rewarded show earn 5 of type coins.
        RewardedAd.setRewardForTesting("coins", 5);

        activity.tweet("gs:showRewardedAd", false, "admob");
        idleMain();
        // The reward reaches the engine as an event posted to the renderer, so it is logged only
        // once that queue is drained.
        drainRenderer(activity);

        assertEquals(Collections.singletonList("show rewarded ca-app-pub-3940256099942544/5224354917"), logs("MobileAds"));
        assertEquals(Collections.singletonList("RaiseExternalEvent: GiveAdReward coins 5"), logs("GameState"));
        assertEquals(1, adsFinished());
    }

    @Test
    public void unknownProviderFinishesAtOnce() {
        activity.tweet("gs:showInterstitialAd", false, "nosuchprovider");

        // Finished synchronously inside the tweet; idling afterwards shows that no load was queued
        // either.
        assertEquals(1, adsFinished());
        idleMain();
        assertTrue(logs("MobileAds").isEmpty());
    }

    @Test
    public void betweenScenesTheDefaultProviderShowsNoMoreThanOncePerDelay() {
        activity.getFullScreenAdManager().showAd(1, false);
        idleMain();
        assertEquals(Collections.singletonList(INTERSTITIAL), logs("MobileAds"));
        assertEquals(1, adsFinished());

        // Within the delay the call shows nothing but still reports onAdFinished, giving 1 show
        // and 2 finishes.
        activity.getFullScreenAdManager().showAd(1, false);
        idleMain();
        assertEquals(1, logs("MobileAds").size());
        assertEquals(2, adsFinished());
    }

    @Test
    public void betweenScenesAdPostedFromTheEngineStillRunsWhenTheActivityIsDestroyedFirst() throws Exception {
        // The request comes from the engine side: it is posted to the renderer and runs when the
        // renderer is drained.
        activity.getRenderer().threadSafeRaiseEvent(new Runnable() {
            @Override
            public void run() {
                activity.getFullScreenAdManager().showAd(1, false);
            }
        });
        drainRenderer(activity);

        // Destroyed before the main looper runs the show that the engine call queued.
        controller.pause().stop().destroy();
        idleMain();

        // The destroy does not drop the queued show.
        assertEquals(Collections.singletonList(INTERSTITIAL), logs("MobileAds"));
    }

    @Test
    public void resumeWhileAnAdIsFlaggedAsShowingFinishesIt() {
        activity.tweet("gs:showInterstitialAd", false, "admob");

        // Resume comes while the manager still holds the ad as showing.
        controller.pause().resume();

        // The ad has not come up yet, so this onAdFinished is the resume's.
        assertEquals(Collections.emptyList(), logs("MobileAds"));
        assertEquals(1, adsFinished());
    }
}
