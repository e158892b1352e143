// Stand-in for the Places SDK compatibility library (com.google.android.libraries.places.compat), not
// served here: the real picker screen asks a Google server. Plain, only the members the app calls.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

/**
 * The builder makes the intent that opens the place picker (action {@link #ACTION_PICK_PLACE}); the
 * picker (in a run: the user) answers RESULT_OK with the EXTRA_NAME/LAT/LNG extras, or
 * result code 2 (an error) with EXTRA_STATUS_CODE/MESSAGE.
 */
public class PlaceAutocomplete {
    // Stand-in names (the real result intent is private to the SDK).
    public static final String ACTION_PICK_PLACE = "com.google.android.libraries.places.compat.PICK_PLACE";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {}

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_NAME);
        // Missing extras give a place at 0, 0 with a null name.
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 8), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        /**
         * The mode is ignored here, while the SDK puts it in the picker intent.
         */
        public IntentBuilder(int mode) {}

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here, while the SDK can throw either declared exception.
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
