// Stand-in for the Google Play services location library (play-services-location): plain, only the
// members the app calls. The real one forwards to the Google Play services app, which no machine here
// has; this one hands on to Android's own android.location.LocationManager.
package com.google.android.gms.location;

/** Only the interval is used (as the LocationManager's minimum time). */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    public LocationRequest() {}

    /**
     * Priority is ignored here; the real request picks power and accuracy by it.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
