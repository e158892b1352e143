// Stand-in for the Google Play services tasks library (play-services-tasks): plain, only the members
// the app calls. The real one serves results of calls into the Google Play services app, absent here.
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is complete when made (see {@link Tasks}); listeners are called at once. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        // Runs now on this thread, while the SDK posts it to the main looper.
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
