// Stand-in for the Google Maps Android SDK (play-services-maps): plain, only the members the app
// calls. The real one needs the Google Play services app, which no machine here has. It draws nothing:
// the map keeps what it is given.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

/** A map style: its JSON text. */
public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** Reads the JSON from a raw resource; throws Resources.NotFoundException when there is none. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8")) {
            scanner.useDelimiter("\\A");
            return new MapStyleOptions(scanner.hasNext() ? scanner.next() : "");
        }
    }

    /** Stand-in accessor (not in the real API): the style's JSON. */
    public String getJson() {
        return json;
    }
}
