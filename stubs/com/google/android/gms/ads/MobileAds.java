// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
// Ads load only once the SDK is initialized; shown ads put nothing on screen.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean _initialized = false;

    /**
     * Initializes at once, unlike the real SDK, which finishes asynchronously.
     */
    public static void initialize(Context context) {
        _initialized = true;
    }

    public static boolean isInitialized() {
        return _initialized;
    }
}
