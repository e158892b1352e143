// Stand-in for the Google Play services location library (play-services-location): plain, only the
// members the app calls. The real one forwards to the Google Play services app, which no machine here
// has; this one hands on to Android's own android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {}
}
