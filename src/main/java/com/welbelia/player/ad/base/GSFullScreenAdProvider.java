/*
 * Base class for each ad network backend. The manager drives it through init, the two request
 * methods, lifecycle callbacks and consent updates, and uses isEnabled to decide whether the
 * default provider may show. Subclasses get a cached analytics handle and a way to pass rewards to
 * Lua.
 */
package com.welbelia.player.ad.base;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameState;
import com.welbelia.common.IGSAnalyticsProvider;

public abstract class GSFullScreenAdProvider {
    public static final String LOG_TAG = "GSAds_Fullscreen";
    protected IGSAnalyticsProvider mTracker = null;

    public abstract void init();

    public abstract void requestAd();
    public abstract void requestRewardAd();

    public abstract void onStart();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract boolean onBackPressed();

    public abstract void updateConsentState();
    public abstract void updateChildDirected();
    public abstract boolean isEnabled();

    /**
     * Fetches the activity's analytics manager on first use and reuses it afterwards; a null
     * result is fetched again on the next call.
     */
    protected IGSAnalyticsProvider getAnalyticsManager() {
        if (mTracker == null) {
            GSPlayerActivity activity = GSPlayerActivity.Instance;
            mTracker = activity.getAnalyticsManager();
        }

        return mTracker;
    }

    /**
     * Raises a GiveAdReward event in the Lua state with the reward type and amount as strings. A
     * failure is logged and the reward is dropped.
     */
    protected void giveVideoAdReward(String type, int amount) {
        String[] params = new String[] {type, Integer.toString(amount)};
        try {
            GameState.RaiseExternalEvent(GSPlayerActivity.getLuaState(), "GiveAdReward", params, 2);
        }
        catch (Exception ex){
            Log.e(LOG_TAG, "Unable to send video ad reward to lua: " + ex.toString());
        }
    }
}
