package com.welbelia.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the player as its launcher does and waits on its threads. */
final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    /**
     * setup() takes the activity through create, start and resume, so it is running when returned.
     */
    static GSGameWrapperActivity start() {
        return Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();
    }

    /**
     * Runs every task now due on the main looper without moving its clock.
     */
    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, past InterstitialAdDelaySecs. */
    static void passAdDelay() {
        // Moves the looper clock 31 seconds on, running each task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    /** Asks for ad consent as a script does and answers with the dialog's button. */
    static void answerConsent(GSGameWrapperActivity activity, int button) {
        activity.tweet("gs:requestConsent", false, "");
        idleMain();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (!"Personalised ads".equals(shadowOf(dialog).getTitle().toString())) {
            throw new AssertionError("not the consent dialog");
        }
        dialog.getButton(button).performClick();
        // Idle again so that whatever the click posted has run before the caller looks.
        idleMain();
    }

    /** Waits until the renderer has run every event raised so far. */
    static void drainRenderer(GSGameWrapperActivity activity) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        activity.getRenderer().threadSafeRaiseEvent(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The bounded wait makes the test fail if the renderer stalls, instead of hanging.
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("renderer did not drain");
        }
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
