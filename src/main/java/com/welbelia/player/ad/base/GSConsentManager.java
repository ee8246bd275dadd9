/*
 * Static front for one shared GSConsentProvider. Listeners such as the full-screen ad manager
 * register here, and requestConsent shows a dialog whose two buttons store the answer and notify
 * them.
 */
package com.welbelia.player.ad.base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.R;

import java.beans.PropertyChangeListener;

/**
 * Asks the player for ad consent. No consent form service is in this build (GSAdmobUMP is
 * false), so the question is a plain dialog.
 */
public class GSConsentManager {
    /**
     * Static, so the answer and its listeners are shared by every caller in the process and
     * outlive any one activity.
     */
    private static final GSConsentProvider _provider = new GSConsentProvider();

    public static boolean canShowAds() {
        // False until the player answers Allow.
        return _provider.canShowAds();
    }

    public static void registerConsentListener(PropertyChangeListener listener) {
        _provider.addListener(listener);
    }

    public static void deregisterConsentListener(PropertyChangeListener listener) {
        _provider.removeListener(listener);
    }

    /** Runs on the main thread. */
    public static void requestConsent() {
        // Not cancelable, so the dialog closes only through a button and every shown dialog
        // records an answer.
        new AlertDialog.Builder(GSPlayerActivity.Instance)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _provider.setConsent(true);
                    }
                })
                .setNegativeButton(R.string.consent_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deny is stored and reported too, so listeners hear false rather than
                        // nothing.
                        _provider.setConsent(false);
                    }
                })
                .show();
    }
}
