// Stand-in for the Google Play services tasks library (play-services-tasks): plain, only the members
// the app calls. The real one serves results of calls into the Google Play services app, absent here.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
