/*
 * Robolectric tests drive LocationActivity through a simulated GPS fix, the shadowed Geocoder and
 * a faked place-picker result, then check its labels, the saved preferences, the alarm job and
 * where back leads. The OneAddressGeocoder shadow is installed for every test through @Config, and
 * its static address is shared state that @Before resets and some tests overwrite. Setup grants
 * the location permission and makes paused AsyncTasks run inline, so idling the main looper is
 * enough for a fix to show up geocoded. The pick, address, next and text helpers hold the steps
 * the tests share.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.TextView;

import com.cyreria.athan_salaat.settings.AppPreferences;
import com.evernote.android.job.JobManager;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Location: automatic fix, geocoding, method by country, save, manual search, back, permission. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationActivityTest.OneAddressGeocoder.class)
public class LocationActivityTest {
    /**
     * Built per test instance; the AppPreferences at 47 reads the same store the activity writes,
     * so assertions see what the screen saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences settings = new AppPreferences(app);

    /** Android's Geocoder answering with the one address the test sets. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored, so any fix or picked place resolves to this one
            // address.
            return Collections.singletonList(address);
        }
    }

    @Before
    public void grant() {
        // Without this grant the screen finishes at once, as the permission test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Background work of any AsyncTask then runs on the calling thread, so results are ready
        // once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Tests that need another country replace this default before picking a place.
        OneAddressGeocoder.address = address("Casablanca", "Morocco");
    }

    @Test
    public void automaticFixIsGeocodedAndSaveStoresItAndReschedules() {
        // Set to 1 first so that the 0 asserted after saving proves the save reset it.
        settings.setCalculJuristicPrayerTimes(1);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.59);
        fix.setLongitude(-7.62);
        // The shadow LocationManager hands the fix to the listeners the activity registered; the
        // idle on the next line runs the callbacks it queued.
        shadowOf(activity.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Casablanca", text(activity, R.id.tvLocation));
        assertEquals("Morocco", text(activity, R.id.tvCountry));
        assertEquals(app.getString(R.string.action_prayer_times_type_maroc), text(activity, R.id.tvType));
        assertTrue(((Checkable) activity.findViewById(R.id.switchUseType)).isChecked());

        // Existing alarm jobs are cancelled so the non-empty check after the click can only pass
        // if saving scheduled a new one.
        JobManager.instance().cancelAllForTag("TAG_ALARM_JOB");
        activity.findViewById(R.id.fab).performClick();
        // Preferences hold floats, so a 1e-4 tolerance absorbs rounding of the coordinates.
        assertEquals(33.59f, settings.getLocationLatitude(), 1e-4);
        assertEquals(-7.62f, settings.getLocationLongitude(), 1e-4);
        assertEquals("Casablanca", settings.getLocationCity());
        assertEquals("Morocco", settings.getLocationCountry());
        assertEquals(8, settings.getCalculPrayerTimes());
        assertEquals(0, settings.getCalculJuristicPrayerTimes());
        assertFalse(JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB").isEmpty());
    }

    @Test
    public void manualSearchFillsPlaceCountryAndMethodByCountry() {
        // Each row pairs a country with the suffix of its expected label resource, e.g. "Egypt"
        // with action_prayer_times_type_egypt.
        String[][] table = {{"Morocco", "maroc"}, {"Saudi Arabia", "makkah"}, {"Egypt", "egypt"}, {"Iran", "tahran"},
                {"United States", "usa"}, {"Pakistan", "karatchi"}, {"Tunisia", "tunisie"}, {"Algeria", "algeria"},
                {"France", "france"}, {"United Kingdom", "london"}, {"United Arab Emirates", "uae"}, {"Mali", "wml"}};
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        for (String[] row : table) {
            // An empty locality means the place label must come from the picker's name, which is
            // then asserted as "Somewhere".
            OneAddressGeocoder.address = address("", row[0]);
            pick(activity, "Somewhere");
            assertEquals("Somewhere", text(activity, R.id.tvLocation));
            assertEquals(row[0], text(activity, R.id.tvCountry));
            // getIdentifier returns 0 for a missing name, and getString(0) then throws, so a wrong
            // suffix fails loudly.
            int label = app.getResources().getIdentifier("action_prayer_times_type_" + row[1], "string", app.getPackageName());
            // The country is the failure message, naming the row that broke.
            assertEquals(row[0], app.getString(label), text(activity, R.id.tvType));
        }
    }

    @Test
    public void backWithAnUnsavedFixAsksFirst() {
        // Nothing new: back leaves at once, to the main screen while no location is stored.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(activity));

        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // A picked place counts as an unsaved fix, so back now opens the confirm dialog instead of
        // leaving.
        pick(activity, "Rabat");
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_exit_with_save), ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnExit).performClick();
        // Exiting discards the pick: latitude stays at its unset 0 and the app goes to the main
        // screen.
        assertEquals(0f, settings.getLocationLatitude(), 0);
        assertEquals(MainActivity.class.getName(), next(activity));

        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        pick(activity, "Rabat");
        activity.onBackPressed();
        // Confirming saves first; with a location now stored, back leads to PrayerActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("Rabat", settings.getLocationCity());
        assertEquals(PrayerActivity.class.getName(), next(activity));
    }

    @Test
    public void withoutLocationPermissionTheScreenLeaves() {
        // Overrides the grant made in @Before.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity));
        // Nothing is set up behind it: no location search starts.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    // The user picks a place in the place picker that the manual search opens.
    private static void pick(Activity activity, String name) {
        // The picker is started for a result; reading it consumes the intent, and receiveResult
        // feeds RESULT_OK with the name and fixed coordinates 34.02, -6.84 back to the activity.
        activity.findViewById(R.id.btnSearchManual).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, name).putExtra(PlaceAutocomplete.EXTRA_LAT, 34.02).putExtra(PlaceAutocomplete.EXTRA_LNG, -6.84));
    }

    private static Address address(String city, String country) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        address.setCountryName(country);
        return address;
    }

    private static String next(Activity activity) {
        // Pops the next started intent; if nothing was started it is null and the test fails with
        // an exception.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
