// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: a whole position, or a target and zoom keeping tilt and bearing. */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return position != null ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
