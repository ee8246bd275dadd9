// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
// A load answers on the main looper; show puts nothing on screen, grants the reward that a test
// configured with setRewardForTesting (none by default), then reports the ad dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String LOG_TAG = "MobileAds";

    private static volatile RewardItem _reward = null;

    private final String _adUnitId;
    private FullScreenContentCallback _callback = new FullScreenContentCallback() {
    };

    private RewardedAd(String adUnitId) {
        _adUnitId = adUnitId;
    }

    /** The reward that every rewarded ad grants; only a test's own call sets it. */
    public static void setRewardForTesting(String type, int amount) {
        _reward = new RewardItem(type, amount);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.isInitialized()) {
                    callback.onAdLoaded(new RewardedAd(adUnitId));
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(0, "Mobile Ads is not initialized"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        _callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        Log.i(LOG_TAG, "show rewarded " + _adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_reward != null) {
                    rewardListener.onUserEarnedReward(_reward);
                }
                _callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
