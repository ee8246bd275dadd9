/*
 * Robolectric tests of the tweet router the launcher builds. Each "gs:" command sent through
 * activity.tweet is checked by its side effect: analytics and review log lines, renderer pause and
 * resume requests, an overlay view, a media player's state or the consent state. A command the
 * router does not claim falls through to a share chooser, so a null getNextStartedActivity shows
 * that a call was claimed.
 */
package com.welbelia.player;

import static com.welbelia.player.PlayerTestSupport.answerConsent;
import static com.welbelia.player.PlayerTestSupport.idleMain;
import static com.welbelia.player.PlayerTestSupport.logs;
import static com.welbelia.player.PlayerTestSupport.passAdDelay;
import static com.welbelia.player.PlayerTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.welbelia.player.ad.base.GSConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GSTweetSheetManagerTest {

    @Test
    public void requestIdfaIsClaimedAndSharesNothing() {
        GSGameWrapperActivity activity = start();

        activity.tweet("gs:requestIDFA", false, "");
        // The command without the gs: prefix, also passed as the image, must not share either.
        activity.tweet("requestIDFA", false, "requestIDFA");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Between-scene ad once the clock allows one: shown only when the providers were inited. */
    private static boolean betweenSceneAdShows(GSGameWrapperActivity activity) {
        // Passing the delay first means a missing show can only come from providers that were
        // never inited.
        passAdDelay();
        activity.getFullScreenAdManager().showAd(1, false);
        idleMain();
        return logs("MobileAds").contains("show interstitial ca-app-pub-3940256099942544/1033173712");
    }

    @Test
    public void consentAllowedInitsTheAdProviders() {
        GSGameWrapperActivity activity = start();

        // Allow records consent and lets the manager init its providers.
        answerConsent(activity, AlertDialog.BUTTON_POSITIVE);

        assertTrue(GSConsentManager.canShowAds());
        assertTrue(betweenSceneAdShows(activity));
    }

    @Test
    public void consentDeniedInitsNothingAndTheManagerStillStopsListening() {
        GSGameWrapperActivity activity = start();

        // Deny is the first answer the manager hears.
        answerConsent(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(GSConsentManager.canShowAds());

        // The manager heard the first answer only: a later Allow no longer inits its providers.
        answerConsent(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(GSConsentManager.canShowAds());
        assertFalse(betweenSceneAdShows(activity));
    }

    @Test
    public void trackEventReachesTheAnalyticsProvider() {
        GSGameWrapperActivity activity = start();

        // The parameter splits on ":|:" into name and value: "level:|:3" gives level = 3, and
        // "level" alone gives a null value.
        activity.tweet("gs:trackEvent", false, "level:|:3");
        activity.tweet("gs:trackEvent", false, "level");

        assertEquals(Arrays.asList("trackEvent: level = 3", "trackEvent: level = null"), logs("GSAnalytics"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without a parameter the call is not claimed and falls through to the share sheet.
        activity.tweet("gs:trackEvent", false, "");
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The unclaimed call sent nothing to analytics.
        assertEquals(2, logs("GSAnalytics").size());
    }

    @Test
    public void rateAppPausesTheRendererUntilTheReviewFlowEnds() {
        GSGameWrapperActivity activity = start();

        // An empty parameter runs the review flow without touching the renderer.
        activity.tweet("gs:rateApp", false, "");
        idleMain();
        assertEquals(Collections.emptyList(), logs("GameRenderer"));
        assertEquals(1, logs("ReviewManager").size());

        // With "pause", the renderer is paused at once, before the main looper runs, and resumed
        // when the review flow ends.
        activity.tweet("gs:rateApp", false, "pause");
        assertEquals(Collections.singletonList("requestPause"), logs("GameRenderer"));
        idleMain();
        assertEquals(Arrays.asList("requestPause", "requestResume"), logs("GameRenderer"));
        assertEquals(2, logs("ReviewManager").size());
    }

    private static ViewGroup playVideo(GSGameWrapperActivity activity, ViewGroup content) {
        // Each play adds one overlay as the next child of the content view once the main looper
        // runs.
        int before = content.getChildCount();
        activity.tweet("gs:playVideoURL", false, "https://example.com/intro.mp4");
        idleMain();
        assertEquals(before + 1, content.getChildCount());
        return (ViewGroup) content.getChildAt(before);
    }

    @Test
    public void playVideoShowsAnOverlayUntilTheVideoEnds() {
        GSGameWrapperActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // The VideoView is the overlay's first child and is given the url.
        ViewGroup overlay = playVideo(activity, content);
        VideoView video = (VideoView) overlay.getChildAt(0);
        ShadowVideoView shadowVideo = Shadow.extract(video);
        assertEquals("https://example.com/intro.mp4", shadowVideo.getVideoURIString());

        // Preparing starts the video and pauses the renderer behind the overlay.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals(Collections.singletonList("requestPause"), logs("GameRenderer"));

        // Completion removes the overlay and resumes the renderer.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertNull(overlay.getParent());
        assertEquals(Arrays.asList("requestPause", "requestResume"), logs("GameRenderer"));

        // An error ends the video the same way.
        overlay = playVideo(activity, content);
        ShadowVideoView failing = Shadow.extract(overlay.getChildAt(0));
        failing.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(overlay.getParent());
        assertEquals(Arrays.asList("requestPause", "requestResume", "requestResume"), logs("GameRenderer"));
    }

    @Test
    public void streamMusicPlaysAndPauses() {
        GSGameWrapperActivity activity = start();
        String url = "https://example.com/theme.mp3";
        // Gives the url a 60000 ms duration and no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        // Captures the player the manager creates, since the manager holds it in a private static
        // field.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created[0] = player;
            }
        });

        activity.tweet("gs:playStreamMusic", false, url);
        // prepareAsync completes on the main looper, and onPrepared then starts playback.
        idleMain();
        assertTrue(created[0].isPlaying());

        // Pause takes effect at once, without idling.
        activity.tweet("gs:pauseStreamMusic", false, "");
        assertFalse(created[0].isPlaying());

        // Play without a URL is not claimed: it becomes a share.
        activity.tweet("gs:playStreamMusic", false, "");
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
