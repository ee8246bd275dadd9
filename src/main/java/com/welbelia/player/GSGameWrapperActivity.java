/*
 * onCreate publishes the activity as GSPlayerActivity.Instance and builds each part into the
 * fields the base class forwards lifecycle events to. It then subscribes the full-screen ad
 * manager to consent answers. Script tweet calls go to the tweet sheet manager, which holds the
 * analytics and ad managers it routes "gs:" commands to.
 */
package com.welbelia.player;

import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameRenderer;
import com.welbelia.player.ad.base.GSConsentManager;
import com.welbelia.player.ad.base.GSFullScreenAdManager;

/**
 * The launcher: creates the player's parts for this build (notrack analytics, full-screen ads,
 * Google Play billing, the tweet router) and joins them.
 */
public class GSGameWrapperActivity extends GSPlayerActivity {
    protected GSTweetSheetManager _tweetSheetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any part is built, since the ad and consent code look the activity up through
        // Instance.
        Instance = this;

        // Every field must be set here, before onStart, because the base class calls into them
        // from each lifecycle callback without null checks.
        _renderer = new GameRenderer(this);
        _analyticsManager = new GSNoTrackAnalyticsProvider();
        _fullScreenAdManager = new GSFullScreenAdManager();
        GSConsentManager.registerConsentListener(_fullScreenAdManager);
        _iapProvider = new GoogleBillingInAppPurchase();
        _tweetSheetManager = new GSTweetSheetManager(this, _analyticsManager, _fullScreenAdManager, null);
        Log.i("GSGameWrapperActivity", "Started with " + _analyticsManager.getClass().getSimpleName() + ", "
                + _fullScreenAdManager.getClass().getSimpleName() + ", " + _iapProvider.getClass().getSimpleName() + ", "
                + _tweetSheetManager.getClass().getSimpleName());
    }

    @Override
    public void tweet(String message, boolean prepopulateMessage, String image) {
        _tweetSheetManager.tweet(message, prepopulateMessage, image);
    }
}
