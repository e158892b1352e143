// Stand-in for the Google Play services location library (play-services-location): plain, only the
// members the app calls. The real one forwards to the Google Play services app, which no machine here
// has; this one hands on to Android's own android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
