// Stand-in for the Google Play services location library (play-services-location): plain, only the
// members the app calls. The real one forwards to the Google Play services app, which no machine here
// has; this one hands on to Android's own android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The check succeeds when a location provider is enabled; otherwise it fails with a
 * ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the location settings.
 */
public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Any enabled provider passes, whatever the request asks; the real check can demand a
        // specific mode, such as GPS for high accuracy.
        if (!FusedLocationProviderClient.enabledProviders(locationManager).isEmpty()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off")));
    }
}
