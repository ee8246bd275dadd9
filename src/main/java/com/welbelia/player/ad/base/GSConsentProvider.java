package com.welbelia.player.ad.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the player's answer on ads and tells its listeners of each answer as "consentState".
 */
public class GSConsentProvider {
    private final PropertyChangeSupport _listeners = new PropertyChangeSupport(this);
    /**
     * Ads stay off until the player allows them.
     */
    private boolean _canShowAds = false;

    public boolean canShowAds() {
        return _canShowAds;
    }

    /**
     * Package-private, so only code in this package can change the listeners or the answer.
     */
    void addListener(PropertyChangeListener listener) {
        _listeners.addPropertyChangeListener(listener);
    }

    void removeListener(PropertyChangeListener listener) {
        _listeners.removePropertyChangeListener(listener);
    }

    void setConsent(boolean canShowAds) {
        _canShowAds = canShowAds;
        // No old value, so every answer is reported, the same one again included.
        _listeners.firePropertyChange(new PropertyChangeEvent(this, "consentState", null, canShowAds));
    }
}
