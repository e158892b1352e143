// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps its markers, polylines and camera. */
public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    GoogleMap() {}

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void animateCamera(CameraUpdate update) {
        // This takes effect at once; the real map animates, so getCameraPosition reads mid-way
        // values until the move ends.
        cameraPosition = update.apply(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always true here; the real map returns false when the style cannot be parsed.
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {}

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Stand-in accessor (not in the real API): the markers added since the last clear. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Stand-in accessor (not in the real API): the polylines added since the last clear. */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }
}
