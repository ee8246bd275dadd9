// Stand-in for Play in-app review (not on Maven Central), written from its callers here.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
