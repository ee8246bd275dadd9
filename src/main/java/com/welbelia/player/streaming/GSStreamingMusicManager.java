package com.welbelia.player.streaming;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays music streamed from a URL, one stream at a time.
 */
public class GSStreamingMusicManager {
    private static final String LOG_TAG = "GSStreamingMusic";

    private static MediaPlayer _player = null;

    /** Stops any stream that is playing and starts the one at url once it is prepared. */
    public static void play(String url) {
        // Releasing the old player stops its stream, so only one stream plays at a time.
        if (_player != null) {
            _player.release();
        }
        _player = new MediaPlayer();
        // prepareAsync returns before the stream is ready, so playback starts from this callback.
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            _player.setDataSource(url);
            _player.prepareAsync();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to stream " + url + ": " + e);
        }
    }

    /**
     * When no stream has been started, this does nothing.
     */
    public static void pause() {
        if (_player != null && _player.isPlaying()) {
            _player.pause();
        }
    }
}
