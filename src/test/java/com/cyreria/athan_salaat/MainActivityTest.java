/*
 * Tests cover what MainApplication sets up at start and what MainActivity shows and opens. start()
 * grants location and storage permissions or none, then builds the activity through its full
 * lifecycle. Some tests move the default time zone, which the @After method puts back from the
 * value captured when the instance was built; the zone, clock and expected-time helpers come from
 * PrayerAlarmJobTest. Background AsyncTask work is queued by hand in one test so the state before
 * the database copy finishes can be checked.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyreria.athan_salaat.application.MainApplication;
import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJob;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.evernote.android.job.JobManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** App start and the main screen: channels and job creator, countdown, database copy, buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void applicationCreatesChannelsAndRegistersAthanJobCreator() throws Exception {
        assertTrue(app instanceof MainApplication);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String id : new String[]{"CHANNEL_ATHAN", "CHANNEL_ADKAR", "CHANNEL_FIREBASE"}) {
            assertNotNull(id, manager.getNotificationChannel(id));
        }
        // The job library keeps its creator registry behind private methods, so reflection reads
        // it and asks it to create a job for the alarm tag; a PrayerAlarmJob back proves the app
        // registered a creator at start.
        Method holder = JobManager.class.getDeclaredMethod("getJobCreatorHolder");
        holder.setAccessible(true);
        Object creators = holder.invoke(JobManager.instance());
        Method create = creators.getClass().getDeclaredMethod("createJob", String.class);
        create.setAccessible(true);
        assertTrue(create.invoke(creators, "TAG_ALARM_JOB") instanceof PrayerAlarmJob);
    }

    // Local time is put at 23:xx, after Isha: the next prayer is tomorrow's Fajr, and the countdown ticks.
    @Test
    public void storedLocationShowsNextPrayerAndTickingCountdown() throws Exception {
        // Epoch millis divided by 3,600,000 give whole hours, and % 24 leaves the current UTC
        // hour.
        int hour = (int) (System.currentTimeMillis() / 3_600_000 % 24);
        // Picks an offset in -12..11 that makes local time 23:xx; e.g. UTC hour 5 gives (23 - 5 +
        // 36) % 24 - 12 = -6, and 5 - 6 = -1, which is 23.
        int offset = (23 - hour + 36) % 24 - 12;
        // Formats the offset with its sign, e.g. "GMT-6".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        AppPreferences settings = new AppPreferences(app);
        settings.setLocationLatitude(10f);
        // At 15 degrees per hour of offset the sun keeps step with the zone, so Fajr falls in the
        // early morning checked below; offset -6 gives longitude -89.
        settings.setLocationLongitude(15f * offset + 1f); // never 0, which the app reads as no place
        settings.setLocationCity("Bamako");
        MainActivity activity = start(true);

        // The stored city is shown upper-cased.
        assertEquals("BAMAKO", text(activity, R.id.tvLocation));
        assertEquals(app.getString(R.string.fajr), text(activity, R.id.tvPrayerTimeSalat));
        assertTrue(text(activity, R.id.tvPrayerTime).matches("0[3-6]:\\d\\d"));
        String rest = text(activity, R.id.tvPrayerTimeRest);
        assertTrue(rest, rest.matches("0[4-7]:\\d\\d:\\d\\d"));
        // This test does not instrument the app, so a real second must pass for the countdown to
        // change; idleFor then runs whatever was posted within that second.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(rest, text(activity, R.id.tvPrayerTimeRest));
    }

    @Test
    @Config(instrumentedPackages = "com.cyreria.athan_salaat")
    public void halfHourZoneAndTomorrowsSummerTimeGiveTheNextPrayersTime() {
        TimeZone.setDefault(PrayerAlarmJobTest.HALF_HOUR_ZONE);
        PrayerAlarmJobTest.store(new AppPreferences(app), 19.07f, 72.88f, 3);
        PrayerAlarmJobTest.clock(PrayerAlarmJobTest.at(17, 9, 0));
        MainActivity activity = start(true);
        // At 09:00 the next prayer is index 2, Dhuhr, computed for day 17 at +5:30.
        assertEquals(PrayerAlarmJobTest.times(19.07f, 72.88f, 3, 17, 5.5)[2].toString("HH:mm"), text(activity, R.id.tvPrayerTime));
        // After Isha on the 18th: tomorrow's Fajr comes after a change to +6:30.
        TimeZone.setDefault(PrayerAlarmJobTest.SUMMER_TIME_FROM_19_DECEMBER);
        PrayerAlarmJobTest.clock(PrayerAlarmJobTest.at(18, 22, 0));
        activity = start(true);
        // At 22:00 Isha has passed, so the shown time must be day 19's Fajr at the new +6:30
        // offset, not at today's.
        assertEquals(PrayerAlarmJobTest.times(19.07f, 72.88f, 3, 19, 6.5)[0].toString("HH:mm"), text(activity, R.id.tvPrayerTime));
    }

    @Test
    public void firstStartCopiesDatabaseThenEnablesQuranAndAdkar() {
        List<Runnable> background = new ArrayList<>();
        // Background runnables are only collected, so the database copy stays pending while the
        // buttons are checked.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = start(true);
        View quran = activity.findViewById(R.id.ibQuran);
        assertFalse(quran.hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.ibAdkar).hasOnClickListeners());

        // Running the queued work and then idling delivers its main-thread completion, which wires
        // the Quran and Adkar buttons.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new QuranDatabaseHelper(app).databaseExists());
        assertNextScreen(activity, R.id.ibQuran, QuranActivity.class);
        assertNextScreen(activity, R.id.ibAdkar, AdkarCategoriesActivity.class);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = start(true);
        assertNextScreen(activity, R.id.ibDay, LocationActivity.class);
        assertNextScreen(activity, R.id.ibQibla, QiblaActivity.class);
        assertNextScreen(activity, R.id.ibNearby, NearbyActivity.class);
        assertNextScreen(activity, R.id.ibAudio, AudioActivity.class);
        assertNextScreen(activity, R.id.ibSettings, SettingsActivity.class);
        // With a stored location the day button leads to PrayerActivity, checked on a freshly
        // started screen.
        new AppPreferences(app).setLocationLatitude(33.6f);
        new AppPreferences(app).setLocationLongitude(-7.6f);
        assertNextScreen(start(true), R.id.ibDay, PrayerActivity.class);
    }

    @Test
    public void withoutPermissionASnackbarAsksAndItsOkRequests() {
        // false grants nothing, so location stays denied.
        MainActivity activity = start(false);
        activity.findViewById(R.id.ibQibla).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A denied click opens no screen and only shows the snackbar.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The snackbar's views are found by the Material library's ids in the window's decor view.
        TextView message = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_location_ask), message.getText().toString());
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's OK action must request the permission with request code 1002.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aboutRateAndShareDialogs() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.ibAbout).performClick();
        assertEquals(app.getString(R.string.app_name) + "\n3.2\n\n" + app.getString(R.string.app_description),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)));
        activity.findViewById(R.id.ibVote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Confirming the rate dialog starts a market intent carrying the app's package id.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ibShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Confirming the share dialog puts the store link in the clipboard and toasts success.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.msg_then_copy_successfully), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity start(boolean granted) {
        if (granted) {
            // Both location and storage are granted together; false leaves both ungranted.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertNextScreen(MainActivity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
