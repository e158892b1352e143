/*
 * These tests drive the athan alarm chain under Robolectric. PrayerAlarmJob keeps one exact
 * android-job request for the next prayer. When the platform alarm fires, android-job runs the job
 * on its own thread; the job starts AthanService and schedules the following prayer, and the
 * service posts a notification and plays, vibrates or stays silent. Each test sets the device
 * clock and default zone and stores a location and method in AppPreferences. It then compares
 * every request's index and time with PrayerTimes' output for that day plus method 8's offsets.
 * The default TimeZone, android-job's singleton and the media-player shadows are shared, so setUp
 * sets them and tearDown undoes them.
 */
package com.cyreria.athan_salaat.scheduler;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.cyreria.athan_salaat.MainActivity;
import com.cyreria.athan_salaat.R;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.prayer.PrayerTimes;
import com.cyreria.athan_salaat.receiver.DeviceReceiver;
import com.cyreria.athan_salaat.services.AthanService;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The athan alarm chain. The app's classes are instrumented to read Robolectric's clock, which the tests set. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyreria.athan_salaat")
public class PrayerAlarmJobTest {

    // Casablanca, method 8, stored as LocationActivity stores it; December 2026, UTC+1.
    static final float LAT = 33.57f, LNG = -7.59f;
    /** Method 8's minutes on each of PrayerTimes' six times. */
    public static final int[] METHOD_8 = {AppConstants.fajrOffsetMaroc, AppConstants.chorouqOffsetMaroc, AppConstants.dohrOffsetMaroc,
            AppConstants.asrOffsetMaroc, AppConstants.maghribOffsetMaroc, AppConstants.ishaOffsetMaroc};
    /** +5:30, and a zone that adds an hour of summer time from 19 December 02:00 to 19 June. */
    public static final TimeZone HALF_HOUR_ZONE = TimeZone.getTimeZone("GMT+05:30");
    /**
     * 19800000 ms is 5 h 30; the change comes at 7200000 ms, that is 02:00, on day 19 of December
     * and of June. Day-of-week 0 makes 19 an exact date, and the default one-hour saving makes the
     * zone +6:30 from 19 December.
     */
    public static final TimeZone SUMMER_TIME_FROM_19_DECEMBER = new SimpleTimeZone(19800000, "+0530",
            Calendar.DECEMBER, 19, 0, 7200000, Calendar.JUNE, 19, 0, 7200000);
    /**
     * release restores whatever this holds, so it must run after useZone.
     */
    private static TimeZone savedZone;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * The create listener in setUp sets this to each MediaPlayer the app makes, and run clears it
     * first, so it always names the latest run's player, or null if none was made.
     */
    private MediaPlayer player;

    public static void store(AppPreferences prefs, float lat, float lng, int method) {
        prefs.setLocationLatitude(lat);
        prefs.setLocationLongitude(lng);
        // Juristic rule 0 matches the setAsrMethod(0) in times, so the scheduled Asr and the
        // expected Asr agree.
        prefs.setCalculJuristicPrayerTimes(0);
        prefs.setCalculPrayerTimes(method);
    }

    public static void useZone() {
        savedZone = TimeZone.getDefault();
        // GMT+01:00 matches zone 1, which the short times overload passes, so at() and PrayerTimes
        // read the same local hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    }

    /** Restores the zone; drops android-job's singleton, which holds this test's app. */
    public static void release() throws Exception {
        TimeZone.setDefault(savedZone);
        // destroy is not public, so reflection reaches it; without this, JobManager.instance() in
        // the next test would still hold this test's application.
        Method destroy = JobManager.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(JobManager.instance());
    }

    public static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so at() gives whole minutes that compare
        // exactly with hour and minute times. The fields are read in the current default zone, so
        // the same arguments give a different instant after setDefault.
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, minute);
        return c.getTimeInMillis();
    }

    public static void clock(long millis) {
        // A refused clock change fails the test here and does not leave the old time in place.
        assertTrue(SystemClock.setCurrentTimeMillis(millis));
    }

    /** Fajr, sunrise, Dhuhr, Asr, Maghrib, Isha as PrayerTimes gives them on that December day. */
    public static LocalTime[] times(float lat, float lng, int method, int day) {
        // Zone 1 matches the GMT+01:00 default that useZone sets.
        return times(lat, lng, method, day, 1);
    }

    /** The same at a zone offset of the given hours. */
    public static LocalTime[] times(float lat, float lng, int method, int day, double zone) {
        PrayerTimes t = PrayerTimes.getInstance().setLocation(lat, lng).setTimeZone(zone).setCalcMethod(method)
                .setAsrMethod(0).setDate(2026, 12, day).compute();
        // The order follows the prayer indexes 1 to 6 in the job extras: index i is element i-1,
        // so Asr, index 4, is element 3.
        return new LocalTime[]{t.getFajr(), t.getSunrise(), t.getDhuhr(), t.getAsr(), t.getMaghrib(), t.getIsha()};
    }

    public static Set<JobRequest> requests() {
        // Only requests with this tag count; requests under any other tag are not seen.
        return JobManager.instance().getAllJobRequestsForTag("TAG_ALARM_JOB");
    }

    /** The one pending alarm request; its time is also the one stored as the last prayer time. */
    private JobRequest scheduled() {
        // Exactly one pending request, so scheduling must replace the earlier request and never
        // add beside it.
        assertEquals(1, requests().size());
        JobRequest request = requests().iterator().next();
        assertTrue(request.isExact());
        // The request's time must equal the stored last prayer time.
        assertEquals(prefs.getLastPrayerTime(), time(request));
        return request;
    }

    private static int index(JobRequest request) {
        // The default -1 makes a missing extra fail every index check, since indexes start at 1.
        return request.getExtras().getInt("TAG_EXTRA_PRAYER_INDEX", -1);
    }

    private static long time(JobRequest request) {
        return request.getExtras().getLong("TAG_EXTRA_PRAYER_TIME", -1);
    }

    private JobRequest reschedule() {
        PrayerAlarmJob job = new PrayerAlarmJob();
        // Cancelling first means the old request cannot be the single one that scheduled() finds.
        job.cancelAndDisable(app);
        job.scheduleNextAlarm(app);
        return scheduled();
    }

    @Before
    public void setUp() {
        useZone();
        store(prefs, LAT, LNG, 8);
        // Every source reports 60000 ms of audio and no preparation delay, so a started athan is
        // still playing when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // A raw resource is then known by its place in the resource file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
    }

    @After
    public void tearDown() throws Exception {
        // stopAthan is static, so an athan left by this test is ended before the zone and the job
        // singleton are reset.
        AthanService.stopAthan();
        release();
    }

    /** The platform fires android-job's alarm; android-job runs the job on its own thread. */
    private void fire(JobRequest request) throws InterruptedException {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // This fires the earliest scheduled platform alarm, which the one pending exact request
        // set.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // Idling the main looper delivers the alarm, which leads to the started-service intent
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent platform = shadowOf(app).getNextStartedService(); // PlatformAlarmServiceExact
        // Robolectric only records started services, so this builds and starts android-job's
        // service by hand.
        Robolectric.buildService(PlatformAlarmServiceExact.class, platform).create().startCommand(0, 1);
        // The loop polls up to 1000 times at 10 ms, about ten seconds, because the job runs on
        // another thread and getJob gives null until it exists.
        for (int i = 0; i < 1000; i++) {
            Job job = JobManager.instance().getJob(request.getJobId());
            if (job != null && job.isFinished()) return;
            Thread.sleep(10);
        }
        fail("the job did not run");
    }

    /** Runs AthanService to its end on its worker thread. */
    private void run(Intent intent) {
        // The player is cleared so a run that makes no player leaves null, as the
        // blocked-notification case asserts.
        player = null;
        // Cancelling all notifications lets posted() see only this run's notification.
        notifications.cancelAll();
        Robolectric.buildService(AthanService.class, intent).create().startCommand(0, 1);
        // Idling every looper lets the service's worker thread and the main thread finish their
        // queued work before the assertions.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    }

    private Intent athan(int index, boolean friday) {
        // These extras use the keys the job request carries.
        return new Intent(app, AthanService.class).putExtra("TAG_EXTRA_PRAYER_INDEX", index)
                .putExtra("TAG_EXTRA_PRAYER_ISJOMOAA", friday);
    }

    private Notification posted() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("CHANNEL_ATHAN", all.get(0).getChannelId());
        return all.get(0);
    }

    private String title() {
        return posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private boolean playing(int raw) throws Exception {
        // The start offset of the raw resource gives the same "raw@" string that the transform in
        // setUp assigns, which tells the two athan files apart.
        long offset = app.getResources().openRawResourceFd(raw).getStartOffset();
        // A null player means nothing was played this run.
        return player != null && shadowOf(player).getState() == State.STARTED
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource("raw@" + offset));
    }

    @Test
    public void firedJobStartsTheAthanAndSchedulesTheNextPrayer() throws Exception {
        prefs.setAthanAsr("athan_takbir");
        // At 14:00 on 15 December, the next prayer is Asr, index 4.
        clock(at(15, 14, 0));
        new PrayerAlarmJob().scheduleNextAlarm(app);
        JobRequest asr = scheduled();
        assertEquals(4, index(asr));

        // One second after the alarm time is inside the two-minute window, so the job starts the
        // athan.
        clock(time(asr) + 1000);
        fire(asr);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AthanService.class.getName(), started.getComponent().getClassName());
        run(started);
        assertEquals("It is time for Asr", title());
        assertTrue(playing(R.raw.athan_takbir));
        // After the athan, one request remains, now for Maghrib, index 5.
        JobRequest maghrib = scheduled();
        assertEquals(5, index(maghrib));

        // Run more than two minutes late, the job stays silent but still schedules the next one.
        clock(time(maghrib) + 121000);
        // The clock is set 121000 ms late, two minutes and one second, just past the limit, so no
        // service starts but Isha, index 6, is still scheduled.
        fire(maghrib);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(6, index(scheduled()));
    }

    @Test
    public void nextPrayerThroughTheDayThenTomorrowsFajr() {
        prefs.setAddToMaghrib(7);
        LocalTime[] today = times(LAT, LNG, 8, 15);
        // The clone keeps the public METHOD_8 unchanged; shift[4] adds the 7 Maghrib minutes set
        // above.
        int[] shift = METHOD_8.clone();
        shift[4] += 7;
        // 00:30 is before Fajr, so the first request is index 1 on the 15th.
        clock(at(15, 0, 30));
        for (int i = 1; i <= 7; i++) {
            JobRequest next = reschedule();
            // The seventh step wraps to Fajr, index 1, taken from the 16th's times.
            LocalTime t = i <= 6 ? today[i - 1] : times(LAT, LNG, 8, 16)[0];
            int index = i <= 6 ? i : 1;
            assertEquals(index, index(next));
            // The expected time is the local hour and minute from PrayerTimes plus that prayer's
            // minutes; Maghrib, for example, adds 60000 × (maghribOffsetMaroc + 7).
            assertEquals(at(i <= 6 ? 15 : 16, t.getHourOfDay(), t.getMinuteOfHour()) + 60000L * shift[index - 1], time(next));
            // One second past each alarm makes the next reschedule move on to the following
            // prayer.
            clock(time(next) + 1000);
        }
    }

    @Test
    public void aHalfHourZoneAndTomorrowsSummerTimeGiveTheAlarmTime() {
        TimeZone.setDefault(HALF_HOUR_ZONE);
        // With method 3 the expected times add no offset minutes.
        store(prefs, 19.07f, 72.88f, 3);
        // At 09:00 on the 17th in +5:30, the next prayer is Dhuhr, index 3, computed at zone 5.5.
        clock(at(17, 9, 0));
        JobRequest next = reschedule();
        LocalTime t = times(19.07f, 72.88f, 3, 17, 5.5)[2];
        assertEquals(3, index(next));
        assertEquals(at(17, t.getHourOfDay(), t.getMinuteOfHour()), time(next));
        // After Isha on the 18th: tomorrow's Fajr comes after the change to +6:30.
        TimeZone.setDefault(SUMMER_TIME_FROM_19_DECEMBER);
        // At 22:00 on the 18th the zone is still +5:30 until 02:00 on the 19th. Fajr on the 19th
        // falls after the change, so both times() and at() use +6:30.
        clock(at(18, 22, 0));
        next = reschedule();
        t = times(19.07f, 72.88f, 3, 19, 6.5)[0];
        assertEquals(1, index(next));
        assertEquals(at(19, t.getHourOfDay(), t.getMinuteOfHour()), time(next));
    }

    @Test
    public void fridayAndBeforeXShiftTheAlarmAndTheTitle() {
        prefs.setUseAthanBeforeXMinutes(true);
        // Jumu'ah-before is on by default. Thursday: Dhuhr 15 minutes early.
        clock(at(17, 9, 0));
        // 17 December is the Thursday case, so only athanBeforeMinutes is added to method 8's
        // Dhuhr minutes.
        assertDhuhr(17, AppConstants.athanBeforeMinutes, false);
        // Friday: 90 minutes early, not shifted twice; without Jumu'ah-before, 15 minutes.
        clock(at(18, 9, 0));
        // On Friday only jomoaBeforeMinutes is added, not both shifts.
        assertDhuhr(18, AppConstants.jomoaBeforeMinutes, true);
        prefs.setUseAthanJomoaBeforeXMinutes(false);
        // With Jumu'ah-before off, the ordinary shift applies, but the request still carries the
        // Friday flag.
        assertDhuhr(18, AppConstants.athanBeforeMinutes, true);

        // The service is started directly here, so only the intent extras and the preferences
        // decide the title.
        run(athan(4, false));
        assertEquals("Asr in 15 minutes", title());
        run(athan(3, true));
        assertEquals("Jumu'ah in 15 minutes", title());
        prefs.setUseAthanJomoaBeforeXMinutes(true);
        run(athan(3, true));
        assertEquals("Jumu'ah in 90 minutes", title());
    }

    private void assertDhuhr(int day, int shift, boolean friday) {
        JobRequest next = reschedule();
        LocalTime dhuhr = times(LAT, LNG, 8, day)[2];
        assertEquals(3, index(next));
        assertEquals(at(day, dhuhr.getHourOfDay(), dhuhr.getMinuteOfHour()) + 60000L * (AppConstants.dohrOffsetMaroc + shift), time(next));
        // The default is !friday, so a missing extra fails in both cases.
        assertEquals(friday, next.getExtras().getBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", !friday));
    }

    @Test
    public void alarmModeRingerModeAndBlockedNotifications() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // Maghrib's mode (1 sound, 2 vibrate, 0 off), the ringer, forced sound -> what happens
        Object[][] cases = {
                {1, RINGER_MODE_NORMAL, false, "sound"}, {1, RINGER_MODE_VIBRATE, false, "vibrate"},
                {1, RINGER_MODE_SILENT, false, "nothing"}, {1, RINGER_MODE_SILENT, true, "sound"},
                {2, RINGER_MODE_NORMAL, false, "vibrate"}, {0, RINGER_MODE_NORMAL, false, "nothing"}};
        // Each case sets Maghrib's mode, the ringer and forced sound, then runs the service once.
        for (Object[] c : cases) {
            prefs.setNotificationMaghrib((Integer) c[0]);
            audio.setRingerMode((Integer) c[1]);
            prefs.setUseAthanSoundForce((Boolean) c[2]);
            // Four seconds lets the previous case's 3000 ms buzz end, so isVibrating reflects only
            // this run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the last buzz ends
            run(athan(5, false));
            String got = playing(R.raw.athan_saad_alghamdi) ? "sound"
                    : shadowOf(vibrator).isVibrating() && shadowOf(vibrator).getMilliseconds() == 3000 ? "vibrate" : "nothing";
            assertEquals(Arrays.toString(c), c[3], got);
            // The title is posted in every mode, including when nothing sounds.
            assertEquals("It is time for Maghrib", title());
        }
        // Blocked notifications: nothing posted or played, and athan is switched off.
        shadowOf(notifications).setNotificationsEnabled(false);
        // Blocked notifications must leave the player null and turn athan use off in the
        // preferences.
        run(athan(5, false));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(player);
        assertFalse(prefs.isUseAthan());
    }

    @Test
    public void dismissingOpeningOrShakingStopsTheAthan() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be registered before the run so the service can listen for a
        // shake.
        shadowOf(sensors).addSensor(accelerometer);

        run(athan(4, false));
        // Swiping the notification away sends its delete intent; idling the main looper delivers
        // it and ends the player.
        posted().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, shadowOf(player).getState());

        run(athan(4, false));
        // The content intent opens MainActivity, and setting it up ends the player.
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted().contentIntent).getSavedIntent()).setup();
        assertEquals(State.END, shadowOf(player).getState());

        run(athan(4, false));
        assertEquals(State.STARTED, shadowOf(player).getState());
        // Eight readings of 20 on the x axis come 50 ms apart, since timestamps are in
        // nanoseconds, and the player ends after them.
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[]{20, 0, 0}).setTimestamp(i * 50_000_000L).build());
        }
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void deviceReceiverSchedulesOnBootAndReschedulesOnTimeChange() {
        clock(at(15, 14, 0));
        ComponentName receiver = new ComponentName(app, DeviceReceiver.class);
        PackageManager packages = app.getPackageManager();
        // Boot schedules one request and enables the receiver.
        new DeviceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        int first = scheduled().getJobId();
        // Enabled once an alarm is set, so the system delivers the next boot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
        new DeviceReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        // A time change replaces the request with a new job id.
        assertNotEquals(first, scheduled().getJobId());

        prefs.setUseAthan(false);
        // With athan off, a zone change cancels every request and disables the receiver, and a
        // later boot schedules nothing.
        new DeviceReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(requests().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
        new DeviceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(requests().isEmpty());
    }
}
