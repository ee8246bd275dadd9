// Stand-in for the engine's Lua state (not rebuilt here): an event raised for the game's
// scripts is logged with its parameters.
package com.welbelia.common;

import android.util.Log;

public class GameState {
    private static final String LOG_TAG = "GameState";

    public static void RaiseExternalEvent(long luaState, String name, String[] params, int count) {
        StringBuilder line = new StringBuilder("RaiseExternalEvent: ").append(name);
        for (int i = 0; i < count; i++) {
            line.append(' ').append(params[i]);
        }
        Log.i(LOG_TAG, line.toString());
    }
}
