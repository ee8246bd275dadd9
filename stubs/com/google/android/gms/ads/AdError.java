// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
package com.google.android.gms.ads;

public class AdError {
    private final int _code;
    private final String _message;

    public AdError(int code, String message) {
        _code = code;
        _message = message;
    }

    @Override
    public String toString() {
        return _code + ": " + _message;
    }
}
