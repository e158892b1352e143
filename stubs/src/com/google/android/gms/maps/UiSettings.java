// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps;

/** The map's controls; nothing is drawn, so the switches are only accepted. */
public final class UiSettings {
    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {}

    public void setCompassEnabled(boolean enabled) {}

    public void setMyLocationButtonEnabled(boolean enabled) {}
}
