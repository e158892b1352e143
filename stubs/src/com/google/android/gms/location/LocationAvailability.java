// Stand-in for the Google Play services location library (play-services-location): plain, only the
// members the app calls. The real one forwards to the Google Play services app, which no machine here
// has; this one hands on to Android's own android.location.LocationManager.
package com.google.android.gms.location;

/** Only named by the app's callbacks; never delivered here. */
public final class LocationAvailability {
    private LocationAvailability() {}
}
