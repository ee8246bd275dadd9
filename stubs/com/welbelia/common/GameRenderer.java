// Stand-in for the engine's renderer (not rebuilt here): it draws nothing and runs the events
// raised for the engine in order on one thread of its own, as the render thread would.
package com.welbelia.common;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameRenderer {
    private static final String LOG_TAG = "GameRenderer";

    private final ExecutorService _thread = Executors.newSingleThreadExecutor();

    /** Loads the game's purchase table, as the engine does when it loads the game. */
    public GameRenderer(Context context) {
        GSPurchaseTable.Load(context.getAssets());
    }

    public void threadSafeRaiseEvent(Runnable event) {
        _thread.execute(event);
    }

    public void threadSafeRaiseEvent(final String name, final String[] params, final int count) {
        _thread.execute(new Runnable() {
            @Override
            public void run() {
                GameState.RaiseExternalEvent(GSPlayerActivity.getLuaState(), name, params, count);
            }
        });
    }

    public void requestPause() {
        Log.i(LOG_TAG, "requestPause");
    }

    public void requestResume() {
        Log.i(LOG_TAG, "requestResume");
    }
}
