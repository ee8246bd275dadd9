/*
 * Routes full-screen ad requests from the player activity to pluggable ad network providers. The
 * constructor reads the enabled provider names and the default provider name from app resources.
 * Each provider is built by reflection into _loadedProviders, and the default becomes _provider.
 * Lifecycle, consent and child-directed calls are passed on to each loaded provider, with onStart
 * doing so only when consent allows ads. The two showAd overloads share _isShowingAd and
 * _lastTimeAdShown, so only one ad runs at a time and ads are spaced by _secsBetweenViews. A
 * request that does not lead to an ad is reported back at once through the activity's
 * onAdFinished.
 */
package com.welbelia.player.ad.base;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;

import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class GSFullScreenAdManager implements GSIFullScreenAdManager {
    protected static final String LOG_TAG = "GSAds_Fullscreen";

    private boolean _initialized = false;
    /**
     * When this is non-null at the end of createProviders, the consent state is passed on to the
     * providers just created.
     */
    private Integer _queuedConsentState = null;
    /**
     * Name read from the GSFullscreenAdProvider string resource, or empty when that read gives
     * null; showAd(int, boolean) shows nothing while it is empty.
     */
    private String _selectedProvider = null;
    /**
     * Gates for showAd(int, boolean): _showAtStart applies when startOfGame is true and
     * _showBetweenScenes otherwise; the latter is turned on when a default provider name is
     * configured.
     */
    private boolean _showAtStart = false;
    private boolean _showBetweenScenes = false;
    /**
     * Minimum gap in seconds between accepted requests, overwritten from the
     * InterstitialAdDelaySecs integer resource when a default provider name is configured.
     */
    private long _secsBetweenViews = 10;
    /**
     * Uptime in seconds at the last accepted request; starting at 0 means the first ad needs more
     * than _secsBetweenViews seconds since boot.
     */
    private long _lastTimeAdShown = 0;
    private int _privacyConsentState = -2;

    /**
     * Keyed by the name from the resource array; a name that fails to load is absent, and a
     * repeated name keeps the later instance.
     */
    private HashMap<String, GSFullScreenAdProvider> _loadedProviders = new HashMap<>();
    /**
     * The loaded provider for _selectedProvider, or null when that name was not in the array or
     * failed to load.
     */
    private GSFullScreenAdProvider _provider;
    /**
     * Set when a request is handed to a provider and cleared by onAdFinished; while it is set,
     * both showAd overloads return at once without calling the activity back.
     */
    private boolean _isShowingAd = false;

    /**
     * Needs GSPlayerActivity.Instance to be set beforehand, since every resource is read through
     * it.
     */
    public GSFullScreenAdManager() {
        GSPlayerActivity thisActivity = GSPlayerActivity.Instance;
        Resources res = thisActivity.getResources();
        res.getBoolean(res.getIdentifier("GSAdmobUMP", "bool", thisActivity.getPackageName()));

        createProviders();

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Full Screen Ad Provider: " + _selectedProvider);
        }
    }

    /**
     * Maps a configured provider name to the fully qualified class of its implementation; an
     * unknown name gives null, so no class loading is tried.
     */
    public static String providerToClassString(String providerName) {
        switch(providerName) {
            case "admob":
                return "com.welbelia.player.ad.admob.AdmobFullscreenAd";
            case "ironsrc":
                return "com.welbelia.player.ad.ironsource.IronSourceFullscreenAd";
            case "chartboost":
                return "com.welbelia.player.ad.chartboost.ChartboostFullscreenAd";
            case "pollfish":
                return "com.welbelia.player.ad.pollfish.PollfishFullscreenAd";
        }
        return null;
    }

    /**
     * Loads the provider class by name and calls its public no-argument constructor. The failures
     * handled here return null instead of throwing: an unknown name, a class absent from the
     * build, a constructor that throws, or a class that is not a GSFullScreenAdProvider (the cast
     * fails inside the try).
     */
    public static GSFullScreenAdProvider getProviderInstance(String providerName) {
        String providerClass = providerToClassString(providerName);
        GSFullScreenAdProvider adProvider = null;
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Fullscreen Ad Provider class: " + providerClass);
        }

        if (providerClass != null) {
            Class<?> pluginClass;
            try {
                // A provider class absent from the build makes forName throw; this is logged and
                // the provider is skipped.
                pluginClass = Class.forName(providerClass);
            }
            catch (Exception err) {
                Log.e(LOG_TAG, "Ad Provider class not found: " + providerClass, err);
                pluginClass = null;
            }

            if (pluginClass != null) {
                try {
                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                        Log.d(LOG_TAG, "Instantiating Fullscreen Ad Provider class " + providerClass);
                    }
                    adProvider = (GSFullScreenAdProvider) pluginClass.getConstructor().newInstance();
                }
                catch (Exception err){
                    Log.e(LOG_TAG, "Unable to create Full Screen Ad provider: " + providerName, err);
                }
            }
            else {
                Log.e(LOG_TAG, "Unknown Full Screen Ad provider requested: " + providerName);
            }
        }
        return adProvider;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Object source = event.getSource();
        if (source instanceof GSConsentProvider && "consentState".equals(event.getPropertyName())) {
            if (((GSConsentProvider) source).canShowAds()) {
                init();
            }
            GSConsentManager.deregisterConsentListener(this);
        }
    }

    @Override
    public void init() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG) && _provider == null) {
            createProviders();
        }

        // With no loaded providers, nothing is initialized and _initialized stays false.
        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().init();
            }
            _initialized = true;
        }
    }

    /**
     * Fills _loadedProviders from the GSFullscreenAdProviders string array and picks the default
     * from the GSFullscreenAdProvider string. These resources, and InterstitialAdDelaySecs when a
     * default is named, must exist in the app package: getIdentifier gives 0 for a missing one,
     * and the lookup then throws Resources.NotFoundException.
     */
    private void createProviders() {
        GSPlayerActivity thisActivity = GSPlayerActivity.Instance;
        Resources res = thisActivity.getResources();

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Checking For Enabled Fullscreen Providers");
        }
        String[] fsProviders = res.getStringArray(res.getIdentifier("GSFullscreenAdProviders", "array", thisActivity.getPackageName()));
        if(fsProviders != null && fsProviders.length > 0) {
            for(String providerName : fsProviders) {
                GSFullScreenAdProvider provider = getProviderInstance(providerName);
                if (provider != null) {
                    _loadedProviders.put(providerName, provider);
                }
            }
        }

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Checking For Default Fullscreen Provider");
        }
        String interstitialProvider = res.getString(res.getIdentifier("GSFullscreenAdProvider", "string", thisActivity.getPackageName()));
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Fullscreen Ad Provider: " + interstitialProvider);
        }
        // A configured default turns on between-scene ads and reads the delay even if that
        // provider failed to load; in that case _provider stays null and showAd(int, boolean)
        // shows nothing.
        if (interstitialProvider != null) {
            _selectedProvider = interstitialProvider;
            _showBetweenScenes = true;
            _secsBetweenViews = res.getInteger(res.getIdentifier("InterstitialAdDelaySecs", "integer", thisActivity.getPackageName()));

            _provider = _loadedProviders.get(_selectedProvider);
        }
        else {
            _selectedProvider = "";
        }

        if (_queuedConsentState != null) {
            updateConsentState();
        }
    }

    @Override
    public void onStart() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onStart");
        }

        // No provider receives onStart while consent forbids ads.
        if (!(GSConsentManager.canShowAds())) {
            return;
        }

        // A missing default provider triggers init, which initializes whatever providers are
        // loaded.
        if (_provider == null) {
            init();
        }

        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onStart();
            }
        }
    }

    @Override
    public void onPause() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onPause");
        }

        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onPause();
            }
        }
    }

    @Override
    public void onResume() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onResume");
        }

        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onResume();
            }
        }

        // If an ad is still marked as showing when the app resumes, the activity is told the ad
        // finished.
        if (_isShowingAd) {
            GSPlayerActivity.Instance.onAdFinished();
        }
    }

    @Override
    public void onStop() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onStop");
        }

        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onDestroy");
        }

        // Providers are destroyed and dropped, so later lifecycle and show calls find an empty
        // map.
        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onDestroy();
            }
            _loadedProviders.clear();
            _provider = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onBackPressed");
        }

        if(_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().onBackPressed();
            }
        }

        return false;
    }

    @Override
    public void onAdFinished() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "onAdFinished");
        }

        long currentTime = SystemClock.elapsedRealtime() / 1000;
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "GSFullScreenAdManager.onAdFinished" + " currentTime=" + currentTime + ", _lastTimeAdShown = " + _lastTimeAdShown);
        }

        _isShowingAd = false;
    }

    @Override
    public void updateConsentState() {
        // Passes the call to each loaded provider; createProviders also calls it when a consent
        // state is queued.
        if (_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().updateConsentState();
            }
        }
    }

    @Override
    public void updateChildDirected() {
        if (_loadedProviders.size() > 0) {
            Set<Entry<String, GSFullScreenAdProvider>> set = _loadedProviders.entrySet();
            Iterator<Entry<String, GSFullScreenAdProvider>> itr = set.iterator();
            Entry<String, GSFullScreenAdProvider> singleProvider;
            while (itr.hasNext()) {
                singleProvider = itr.next();
                singleProvider.getValue().updateChildDirected();
            }
        }
    }

    // showAdType: 0 = no ad, 2 = reward ad, anything else = interstitial ad
    @Override
    public void showAd(final int showAdType, final String providerName) {
        // Shows an ad from the provider with this name, without the start/between-scenes and
        // isEnabled checks of the other overload. A name that is not a key of _loadedProviders
        // gives no ad.
        if (_isShowingAd) return;

        final GSPlayerActivity activity = GSPlayerActivity.Instance;
        boolean adShown = false;
        long currentTime = SystemClock.elapsedRealtime() / 1000;
        // Uptime is in whole seconds. With _secsBetweenViews 10 and the last ad at 100, a call at
        // 110 gives a gap of 10, which is not above 10, so it is refused; a call at 111 is
        // allowed.
        boolean canPlayAd = showAdType != 0 && (currentTime - _lastTimeAdShown) > _secsBetweenViews;

        if (canPlayAd) {
            final GSFullScreenAdProvider provider = _loadedProviders.get(providerName);

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                String providerDetails = provider != null ? provider.toString() : "null";
                Log.d(LOG_TAG, "showAd Provider : " + providerName + " -- " + providerDetails);
            }

            if (provider != null) {
                // Both fields are set before posting, so a second call that arrives before the
                // runnable runs is turned away and the spacing starts now.
                _isShowingAd = true;
                _lastTimeAdShown = currentTime;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showAdType == 2) {
                            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                                Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Reward Ad");
                            }

                            provider.requestRewardAd();
                        } else {
                            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                                Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Interstitial Ad");
                            }

                            provider.requestAd();
                        }
                    }
                });
                adShown = true;
            }
        }

        // A refused request ends the same way a finished ad does, with the activity's onAdFinished
        // called right away.
        if (!adShown) {
            activity.onAdFinished();
        }
    }

    /**
     * Shows an ad from the default provider at game start or between scenes. It runs only when the
     * matching flag is set, a default name is configured, showAdType is not 0, the spacing has
     * passed, and _provider exists and reports isEnabled.
     */
    @Override
    public void showAd(final int showAdType, boolean startOfGame) {
        if (_isShowingAd) return;

        final GSPlayerActivity activity = GSPlayerActivity.Instance;
        boolean adShown = false;

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "GSFullScreenAdManager.showAd" + " startOfGame=" + startOfGame + ", _showAtStart " + _showAtStart + ", _showBetweenScenes = " + _showBetweenScenes);
        }

        if((startOfGame && _showAtStart) || (!startOfGame && _showBetweenScenes)) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "GSFullScreenAdManager.showAd" + " _selectedProvider=" + _selectedProvider + ", _selectedProvider.isEmpty() = " + _selectedProvider.isEmpty() + ", showAdType " + showAdType);
            }

            if (_selectedProvider != null && !_selectedProvider.isEmpty() && showAdType != 0) {
                long currentTime = SystemClock.elapsedRealtime() / 1000;
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "GSFullScreenAdManager.showAd" + " currentTime=" + currentTime + ", _lastTimeAdShown = " + _lastTimeAdShown);
                }

                boolean canPlayAd = showAdType != 0 && (currentTime - _lastTimeAdShown) > _secsBetweenViews;
                if (canPlayAd) {
                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                        Log.d(LOG_TAG, "Can Play Ad " + (_provider != null ? "Provider Enabled" : "No Provider"));
                    }

                    if (_provider != null && _provider.isEnabled()) {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Showing ad - type:" + showAdType);
                        }

                        _isShowingAd = true;
                        _lastTimeAdShown = currentTime;
                        final GSFullScreenAdProvider provider = _provider;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (showAdType == 2) {
                                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                                        Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Reward Ad");
                                    }

                                    // The provider is taken when the runnable is posted, so an
                                    // onDestroy that clears _provider in between does not affect it.
                                    provider.requestRewardAd();
                                }
                                else {
                                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                                        Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Interstitial Ad");
                                    }

                                    provider.requestAd();
                                }
                            }
                        });
                        adShown = true;
                    }
                }
            }
        }


        // Same fallback as the named overload: any refused request is reported finished
        // immediately.
        if (!adShown) {
            activity.onAdFinished();
        }
    }

}
