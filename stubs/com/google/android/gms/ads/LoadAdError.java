// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
