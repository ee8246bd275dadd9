// Stand-in for Play in-app review (not on Maven Central), written from its callers here: the
// review flow is granted and completes without showing a review screen.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static final String LOG_TAG = "ReviewManager";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), true);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(LOG_TAG, "launchReviewFlow: no review screen in this build");
        return new Task<>(null, true);
    }
}
