/*
 * Drives the Qibla screen under Robolectric. Each test grants fine location and opens
 * QiblaActivity, then fixInParis pushes a GPS fix through the shadow LocationManager and fetches
 * the map that the screen's SupportMapFragment has drawn on. The first test reaches the screen
 * through the main screen's button, with no rotation vector sensor registered, and checks the
 * alert text, the two markers, the line between them and the camera target. The second registers a
 * rotation vector sensor before setup, sends one sensor event and checks the camera bearing.
 * describe and icon turn a MarkerOptions into values that can be compared.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyreria.athan_salaat.settings.AppPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The Qibla job: a fix gives the distance to the Kaaba, the two markers and the line; the compass turns the map. */
@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {

    @Test
    public void fixGivesDistanceMarkersAndLine() {
        // Granted before any activity is built, so the Qibla screen has location permission from
        // its first lifecycle step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibQibla).performClick();
        // Robolectric records the intent that the click starts instead of launching it, so the
        // test builds QiblaActivity from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class, next).setup().get();
        GoogleMap map = fixInParis(qibla);

        // No rotation vector sensor here: the text says so.
        assertEquals("Distance to the Kaaba: 4497 km.\nThis device has no orientation sensor, so the map cannot turn",
                ((TextView) qibla.findViewById(R.id.tvAlert)).getText().toString());
        // Markers are read in the order the map received them: the Kaaba first, then the device.
        MarkerOptions kaaba = map.getMarkers().get(0), me = map.getMarkers().get(1);
        assertEquals("Kaaba 21.4224698 39.8262066 " + R.drawable.kaaba, describe(kaaba));
        assertEquals("My location 48.8566 2.3522 " + R.drawable.compass, describe(me));
        assertEquals(2, map.getMarkers().size());
        // The line runs from the device to the Kaaba, in that order of points.
        assertEquals(java.util.Arrays.asList(me.getPosition(), kaaba.getPosition()), map.getPolylines().get(0).getPoints());
        // The camera is centred on the device, not on the Kaaba.
        assertEquals(me.getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void rotationVectorTurnsTheMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stored before the screen starts, so the screen picks the light Kaaba icon that is
        // checked below.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSelectedTheme("theme_light");
        // Built without setup so the sensor can be added to the activity's SensorManager before
        // the lifecycle runs and the screen looks for sensors.
        ActivityController<QiblaActivity> controller = Robolectric.buildActivity(QiblaActivity.class);
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        QiblaActivity qibla = controller.setup().get();
        GoogleMap map = fixInParis(qibla);
        // With a sensor present, the alert has no second line about the missing sensor.
        assertEquals("Distance to the Kaaba: 4497 km", ((TextView) qibla.findViewById(R.id.tvAlert)).getText().toString());
        assertEquals(R.drawable.kaaba_light, icon(map.getMarkers().get(0)));

        // A turn of 60 degrees about the vertical axis: x, y, z = axis * sin(angle / 2), then cos(angle / 2).
        float half = (float) Math.toRadians(-30);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
                new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).setTimestamp(1).build());
        assertEquals(60, map.getCameraPosition().bearing, 0.01);
        // The turn changes only the bearing, so the target stays on the device's latitude.
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 0);
    }

    // Sets the device's position to Paris and hands back the screen's map.
    private static GoogleMap fixInParis(QiblaActivity qibla) {
        // Drains the work queued by setup before the fix is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf(qibla.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(paris);
        // A one-element array lets the lambda store the map, because a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) qibla.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The callback and the screen's response to the fix run on the main looper, so map[0] is
        // read only after the looper is drained; read earlier, it could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Title, latitude, longitude and icon id joined by spaces, for example "Kaaba 21.4224698
     * 39.8262066 " followed by the drawable id.
     */
    private static String describe(MarkerOptions marker) {
        return marker.getTitle() + " " + marker.getPosition().latitude + " " + marker.getPosition().longitude + " " + icon(marker);
    }

    // The stand-in keeps an icon by its drawable id.
    private static int icon(MarkerOptions marker) {
        try {
            // Reads the private resourceId field by reflection; a missing field or refused access
            // fails the test through the AssertionError below.
            java.lang.reflect.Field id = BitmapDescriptor.class.getDeclaredField("resourceId");
            id.setAccessible(true);
            return id.getInt(marker.getIcon());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
