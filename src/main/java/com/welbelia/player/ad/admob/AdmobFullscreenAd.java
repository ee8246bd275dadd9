/*
 * Loads AdMob interstitial and rewarded ads, with unit ids from string resources, and shows each
 * one on the activity that asked for it. A dismissal, a failed show and a failed load all go
 * through one shared content callback that calls GSPlayerActivity.Instance.onAdFinished. init must
 * run first: it starts the MobileAds SDK and makes isEnabled true. Loaded ads are never kept in
 * fields, so the lifecycle, consent and back-press hooks have nothing to act on.
 */
package com.welbelia.player.ad.admob;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;

/**
 * The AdMob interstitial and rewarded ads. Each ad is loaded when it is asked for and shown as
 * soon as it has loaded; however it ends, the activity hears onAdFinished.
 */
public class AdmobFullscreenAd extends GSFullScreenAdProvider {
    /**
     * Stays false until init runs; nothing here sets it back.
     */
    private boolean _enabled = false;

    /**
     * Kept in a field so both load callbacks can attach it to their ad and call its failure method
     * directly.
     */
    private final FullScreenContentCallback _contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            GSPlayerActivity.Instance.onAdFinished();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.e(LOG_TAG, "Admob ad failed to show: " + adError);
            // Logged first, then finished like a dismissal, so a failed ad does not leave the game
            // waiting.
            GSPlayerActivity.Instance.onAdFinished();
        }
    };

    @Override
    public void init() {
        // Uses Instance as the context, so the launcher must have set it before init.
        MobileAds.initialize(GSPlayerActivity.Instance);
        _enabled = true;
    }

    @Override
    public void requestAd() {
        // Captured once, so a late load still shows on the activity that made the request even if
        // Instance changes in the meantime.
        final GSPlayerActivity activity = GSPlayerActivity.Instance;
        InterstitialAd.load(activity, activity.getString(R.string.AdmobInterstitialId), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Attached before show, so a dismissal or a failed show of this ad is
                        // reported.
                        interstitialAd.setFullScreenContentCallback(_contentCallback);
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // LoadAdError is an AdError, so a load failure takes the same
                        // log-and-finish path as a failed show.
                        _contentCallback.onAdFailedToShowFullScreenContent(loadAdError);
                    }
                });
    }

    @Override
    public void requestRewardAd() {
        final GSPlayerActivity activity = GSPlayerActivity.Instance;
        RewardedAd.load(activity, activity.getString(R.string.AdmobRewardedId), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        rewardedAd.setFullScreenContentCallback(_contentCallback);
                        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                // Example: a reward of type "coins" and amount 5 becomes
                                // giveVideoAdReward("coins", 5).
                                giveVideoAdReward(rewardItem.getType(), rewardItem.getAmount());
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        _contentCallback.onAdFailedToShowFullScreenContent(loadAdError);
                    }
                });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * False: this provider never consumes a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateConsentState() {
    }

    @Override
    public void updateChildDirected() {
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }
}
