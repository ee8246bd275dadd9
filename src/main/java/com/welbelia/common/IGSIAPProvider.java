/*
 * In-app purchase provider: GSPlayerActivity forwards lifecycle calls and activity results to it,
 * where true means handled, and the game queries products, buys, consumes and restores through it.
 */
package com.welbelia.common;

import android.content.Intent;

public interface IGSIAPProvider {
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean getIsInitialized();
    void requestPurchaseData(String[] products);
    void buyItem(String itemId);
    void consumeItem(String itemId);
    void restorePurchases();
}
