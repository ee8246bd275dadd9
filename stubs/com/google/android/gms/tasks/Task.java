// Stand-in for Google Play services tasks (not on Maven Central), written from its callers here:
// a task that has already ended, with its result, or failed when it has none. Its listeners are
// called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T _result;
    private final boolean _successful;

    public Task(T result, boolean successful) {
        _result = result;
        _successful = successful;
    }

    public boolean isSuccessful() {
        return _successful;
    }

    /**
     * Gives null when failed; the real task throws.
     */
    public T getResult() {
        return _result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
