// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Lacks the SDK's target and tilt checks and its bearing wrap.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
