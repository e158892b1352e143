// Stand-in for the Google Play services tasks library (play-services-tasks): plain, only the members
// the app calls. The real one serves results of calls into the Google Play services app, absent here.
package com.google.android.gms.tasks;

/** Makes completed tasks. */
public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        // A null e gives a success here, while the SDK throws.
        return new Task<>(null, e);
    }
}
