package com.welbelia.common;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity that hosts the engine. The engine reaches the player's parts through Instance;
 * the app's launcher subclass creates them in onCreate, and this class hands its lifecycle on.
 */
public abstract class GSPlayerActivity extends Activity {
    /**
     * It stays null until a launcher subclass sets it in onCreate.
     */
    public static GSPlayerActivity Instance = null;

    // Handle of the engine's Lua state; the engine sets it when it loads the game.
    protected static long _luaState = 0;

    protected GameRenderer _renderer;
    protected IGSAnalyticsProvider _analyticsManager;
    protected GSIFullScreenAdManager _fullScreenAdManager;
    protected IGSIAPProvider _iapProvider;

    public static long getLuaState() {
        return _luaState;
    }

    public GameRenderer getRenderer() {
        return _renderer;
    }

    public IGSAnalyticsProvider getAnalyticsManager() {
        return _analyticsManager;
    }

    public GSIFullScreenAdManager getFullScreenAdManager() {
        return _fullScreenAdManager;
    }

    public IGSIAPProvider getIAPProvider() {
        return _iapProvider;
    }

    /** Script "tweet" calls: player features for "gs:" messages, a share sheet otherwise. */
    public abstract void tweet(String message, boolean prepopulateMessage, String image);

    /** Called when a full-screen ad ends or none is shown, so the game stops waiting on it. */
    public void onAdFinished() {
        _fullScreenAdManager.onAdFinished();
    }

    /**
     * Every callback below uses the ad manager, and most use the IAP provider, without a null
     * check. The subclass must set both in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        _fullScreenAdManager.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _fullScreenAdManager.onPause();
        _iapProvider.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _fullScreenAdManager.onResume();
        _iapProvider.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _fullScreenAdManager.onStop();
        _iapProvider.onStop();
    }

    @Override
    protected void onDestroy() {
        // The parts are released before super.onDestroy. The other callbacks run super first.
        _fullScreenAdManager.onDestroy();
        _iapProvider.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The ad manager sees the back press first. A true return means it handled the press, so
        // the activity must not close.
        if (!_fullScreenAdManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the IAP provider does not claim go to the default handling.
        if (!_iapProvider.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
