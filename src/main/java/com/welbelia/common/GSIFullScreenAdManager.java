/*
 * Contract for the full-screen ad manager: GSPlayerActivity forwards its lifecycle, back presses
 * and ad endings here, and as a PropertyChangeListener it can receive consent events.
 */
package com.welbelia.common;

import java.beans.PropertyChangeListener;

public interface GSIFullScreenAdManager extends PropertyChangeListener {
    void init();

    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    boolean onBackPressed();
    void onAdFinished();

    void updateConsentState();
    void updateChildDirected();

    void showAd(int showAdType, String providerName);
    void showAd(int showAdType, boolean startOfGame);
}
