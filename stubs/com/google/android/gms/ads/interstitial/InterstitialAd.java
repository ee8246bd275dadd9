// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
// A load answers on the main looper; show puts nothing on screen and reports the ad dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private static final String LOG_TAG = "MobileAds";

    private final String _adUnitId;
    private FullScreenContentCallback _callback = new FullScreenContentCallback() {
    };

    private InterstitialAd(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Loading succeeds whenever the SDK is initialized, with no network request; the
                // library can also fail, for example with no fill.
                if (MobileAds.isInitialized()) {
                    callback.onAdLoaded(new InterstitialAd(adUnitId));
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(0, "Mobile Ads is not initialized"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        _callback = callback;
    }

    public void show(Activity activity) {
        Log.i(LOG_TAG, "show interstitial " + _adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
