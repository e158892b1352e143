// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps.model;

import android.content.Context;

/** A map style; nothing is drawn, so only the raw resource's presence is checked. */
public final class MapStyleOptions {
    private MapStyleOptions() {}

    /** Throws Resources.NotFoundException when there is no such raw resource. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        context.getResources().getResourceName(resourceId);
        return new MapStyleOptions();
    }
}
