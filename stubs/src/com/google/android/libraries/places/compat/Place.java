// Stand-in for the Places SDK compatibility library (com.google.android.libraries.places.compat), not
// served here: the real picker screen asks a Google server. Plain, only the members the app calls.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
