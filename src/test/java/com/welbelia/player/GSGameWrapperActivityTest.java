/*
 * Robolectric tests of the launcher. They check that onCreate builds and joins the expected parts,
 * and that a plain tweet becomes a share chooser carrying either text with a web link or a game
 * asset served through the app's share content provider.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.base.GSFullScreenAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GSGameWrapperActivityTest {

    @Test
    public void startCreatesAndJoinsTheParts() {
        GSGameWrapperActivity activity = Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();

        // Instance points at the new activity, which the other parts use to reach it.
        assertSame(activity, GSPlayerActivity.Instance);
        assertNotNull(activity.getRenderer());
        assertTrue(activity.getAnalyticsManager() instanceof GSNoTrackAnalyticsProvider);
        assertTrue(activity.getFullScreenAdManager() instanceof GSFullScreenAdManager);
        assertTrue(activity.getIAPProvider() instanceof GoogleBillingInAppPurchase);
        // By the end of setup the billing connection has completed.
        assertTrue(activity.getIAPProvider().getIsInitialized());
    }

    @Test
    public void shareTextWithAWebImageLink() {
        GSGameWrapperActivity activity = Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();

        // With a web image the share stays text/plain and the link is appended to the message
        // after a newline.
        activity.tweet("I scored 10", true, "https://example.com/score.png");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("I scored 10\nhttps://example.com/score.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAGameAssetThroughTheShareProvider() throws Exception {
        GSGameWrapperActivity activity = Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();

        // A relative image path is taken as a game asset and shared as a stream, not as text.
        activity.tweet("", false, "images/a.png");

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.ahbgames.cultura22.shareprovider/images/a.png", stream.toString());
        assertEquals("image/*", share.getType());
        // The read grant is the only flag set, so the receiving app can open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags());

        try (AssetFileDescriptor afd = activity.getContentResolver().openAssetFileDescriptor(stream, "r");
             InputStream in = afd.createInputStream()) {
            // Reads the file header; bytes 1 to 3 of a PNG signature spell PNG, which shows that
            // real asset bytes were served.
            byte[] header = new byte[4];
            assertEquals(4, in.read(header));
            assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
        }

        try {
            // An asset that does not exist must fail with FileNotFoundException.
            activity.getContentResolver().openAssetFileDescriptor(
                    Uri.parse("content://com.ahbgames.cultura22.shareprovider/images/missing.png"), "r");
            throw new AssertionError("a missing asset was served");
        } catch (FileNotFoundException expected) {
        }
    }
}
