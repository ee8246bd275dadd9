// Stand-in for Google Mobile Ads (not on Maven Central), written from its callers here.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String _type;
    private final int _amount;

    RewardItem(String type, int amount) {
        _type = type;
        _amount = amount;
    }

    public String getType() {
        return _type;
    }

    public int getAmount() {
        return _amount;
    }
}
