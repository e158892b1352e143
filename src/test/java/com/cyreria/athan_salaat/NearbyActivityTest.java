/*
 * Tests run NearbyActivity against a local ContentServer started before and stopped after each
 * test. Setup points the static search URLs in AppConstants at that server, and search() points
 * the key-config URL at one of its JSON files, builds the screen, feeds a fix and polls until the
 * alert shows the expected text. It then fetches the map into a field that markers() reads, so
 * markers() always describes the latest search. One test enters the screen through MainActivity's
 * button to use the intent it really sends.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyreria.athan_salaat.config.AppConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby-mosques job against the content server stand-in: a fix, the key config, then Places
 * (or Foursquare) and a marker per mosque; the search statuses and a bad config show their alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

    /**
     * A new server per test; its base URL also goes into the static AppConstants fields, which
     * stay pointing at it until the next setup.
     */
    private ContentServer server;
    private NearbyActivity nearby;
    /**
     * Set by the getMapAsync callback in search, so it is null until a search has run.
     */
    private GoogleMap map;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        AppConstants.placesSearchUrl = server.base() + "/maps/api/place/nearbysearch/json";
        AppConstants.foursquareSearchUrl = server.base() + "/v2/venues/search/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        // Stopped after every test so each test's server is separate.
        server.stop();
    }

    @Test
    public void mosquesNearAFixViaPlaces() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibNearby).performClick();
        // The intent MainActivity actually started is passed on, so the screen opens as it would
        // from the button.
        search("nearby.json", shadowOf(main).getNextStartedActivity(), 48.8566, 2.3522, "Tap a mosque to see its name (Google)");
        // The user's position comes first, then one marker per mosque in the order the search
        // answered.
        assertEquals("[My location 48.8566, Grande Mosquée de Paris 48.842, Mosquée Abou Bakr Assedik 48.8596, Mosquée Omar 48.8681]",
                markers());
        assertEquals("Data updated", ShadowToast.getTextOfLatestToast());
        // An exact match: the camera is centred on the fix itself.
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void placesStatuses() throws Exception {
        // A search with no mosques leaves only the user's own marker.
        search("nearby.json", null, 40.0, -30.0, "No mosque found nearby");
        assertEquals("[My location 40.0]", markers());
        search("nearby-denied.json", null, 48.8566, 2.3522, "Invalid request");
        // A spent Places quota falls back to Foursquare.
        search("nearby-spent.json", null, 33.5731, -7.5898, "Tap a mosque to see its name (Foursquare)");
        assertEquals("[My location 33.5731, Mosquée Ennasr 33.588, Mosquée Hassan II 33.6083]", markers());
    }

    @Test
    public void foursquareOnlyAndMissingKeys() throws Exception {
        search("nearby-foursquare.json", null, 51.5074, -0.1278, "Tap a mosque to see its name (Foursquare)");
        assertEquals("[My location 51.5074, East London Mosque 51.5175]", markers());
        search("nearby-missing.json", null, 51.5074, -0.1278, "The data could not be loaded");
    }

    // Opens the screen with the given key config, gives it a fix and waits for the search's answer.
    private void search(String config, Intent intent, double lat, double lng, String expected) throws InterruptedException {
        // The file name picks which key config the server answers with, and so which search path
        // and status the screen takes.
        AppConstants.nearbyUrl = server.base() + "/apps/json/vendor/" + config;
        nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        // Lets work posted during setup run before the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(nearby.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(fix);
        TextView alert = nearby.findViewById(R.id.tvAlert);
        // Volley answers on its own threads and delivers on the main looper.
        for (long end = System.currentTimeMillis() + 5000; !alert.getText().toString().equals(expected)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, alert.getText().toString());
        ((SupportMapFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String markers() {
        List<String> found = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            // Title plus latitude is enough to tell the markers apart and keeps the expected
            // strings short.
            found.add(marker.getTitle() + " " + marker.getPosition().latitude);
        }
        return found.toString();
    }
}
