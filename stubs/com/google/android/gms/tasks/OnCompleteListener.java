// Stand-in for Google Play services tasks (not on Maven Central), written from its callers here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
