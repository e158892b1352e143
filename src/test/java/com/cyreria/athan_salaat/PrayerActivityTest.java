/*
 * Tests drive PrayerActivity's times, month table, per-prayer adjustments, alarm settings and
 * links under a fixed place, method, zone and clock. Setup grants location, sets the zone through
 * PrayerAlarmJobTest.useZone, stores coordinates 48.85, 2.35 with method 10 and sets the clock to
 * 14:00 on day 18; tearDown calls PrayerAlarmJobTest.release. Expected times come from
 * PrayerAlarmJobTest.times or PrayerTimes directly, plus the minute shifts each test stores.
 * click() idles the main looper after every tap, so posted work and any alarm rescheduling finish
 * before assertions; openSettings() opens the settings panel the later tests use.
 */
package com.cyreria.athan_salaat;

import static com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest.at;
import static com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest.clock;
import static com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest.requests;
import static com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest.store;
import static com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest.times;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.prayer.PrayerTimes;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJobTest;
import com.cyreria.athan_salaat.settings.AppPreferences;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The prayer times screen on Friday 18 December 2026, 14:00, UTC+1 (the app reads Robolectric's clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyreria.athan_salaat")
public class PrayerActivityTest {

    /**
     * The order matches the indices of the computed times arrays, 0 for Fajr through 5 for Isha,
     * so TIMES[i] pairs with today[i].
     */
    private static final int[] TIMES = {R.id.tvTimeFajr, R.id.tvTimeChorouq, R.id.tvTimeDohr, R.id.tvTimeAsr,
            R.id.tvTimeMaghrib, R.id.tvTimeIsha};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrayerAlarmJobTest.useZone();
        store(prefs, 48.85f, 2.35f, 10);
        clock(at(18, 14, 0));
    }

    @After
    public void tearDown() throws Exception {
        PrayerAlarmJobTest.release();
    }

    private static PrayerActivity open() {
        return Robolectric.buildActivity(PrayerActivity.class).setup().get();
    }

    private static PrayerActivity openSettings() {
        PrayerActivity activity = open();
        click(activity, R.id.ibSettings);
        return activity;
    }

    private static void click(PrayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Without the idle, work the click posts, such as saving or rescheduling, could still be
        // pending at the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PrayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int seconds(PrayerActivity activity, int id) {
        // Parses an H:M:S countdown into seconds; e.g. "01:02:03" gives 3723, and any other shape
        // throws.
        String[] hms = text(activity, id).split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private static String hhmm(LocalTime time, int minutes) {
        // The minute shift is applied before formatting, so an adjustment that crosses an hour
        // shows the right hour.
        return time.plusMinutes(minutes).toString("HH:mm");
    }

    @Test
    public void showsTheStoredPlacesTimesWithCountdownsAndTheNextOneMarked() {
        // Overrides setup's place with method 8; the two extra Isha minutes must show in the
        // listed time.
        store(prefs, 33.57f, -7.59f, 8);
        prefs.setAddToIshaa(2);
        PrayerActivity activity = open();
        // Cloned so the shared per-prayer shifts stay unchanged; index 5 is Isha and takes the 2
        // minutes just stored.
        int[] shift = PrayerAlarmJobTest.METHOD_8.clone();
        shift[5] += 2;
        LocalTime[] today = times(33.57f, -7.59f, 8, 18);
        for (int i = 0; i < 6; i++) assertEquals(hhmm(today[i], shift[i]), text(activity, TIMES[i]));
        assertEquals(hhmm(times(33.57f, -7.59f, 8, 19)[0], shift[0]), text(activity, R.id.tvTimeFajrTomorrow));
        // 14:00 (and the few ms the screen takes): Jumu'ah has passed, Asr is next and marked.
        assertEquals("Jumu'ah", text(activity, R.id.tvTitleDohr));
        // For a passed prayer the countdown shows time since it, e.g. an adjusted Dhuhr at 13:25
        // gives 50400 - 48300 = 2100 s; the tolerance of 1 covers a second boundary crossed while
        // the screen builds.
        assertEquals(14 * 3600 - today[2].plusMinutes(shift[2]).getMillisOfDay() / 1000, seconds(activity, R.id.tvRestDohr), 1);
        assertEquals(today[3].plusMinutes(shift[3]).getMillisOfDay() / 1000 - 14 * 3600, seconds(activity, R.id.tvRestAsr), 1);
        // Only the next prayer's row gets a ColorDrawable background; a passed one has none.
        assertTrue(activity.findViewById(R.id.containerAsr).getBackground() instanceof ColorDrawable);
        assertNull(activity.findViewById(R.id.containerDohr).getBackground());
    }

    @Test
    public void monthTableHasEveryDayWithTodayMarked() {
        PrayerActivity activity = open();
        click(activity, R.id.btnPrayerTimes);
        // The table takes its month from the device calendar (Calendar.getInstance()).
        Calendar now = Calendar.getInstance();
        TableLayout table = activity.findViewById(R.id.tablePrayerCalendar);
        // One row per day, e.g. 31 rows in a 31-day month.
        assertEquals(now.getActualMaximum(Calendar.DATE), table.getChildCount());
        // Calendar months start at 0, hence the + 1; offset 1 and method 10 match what setup
        // stored.
        LocalTime dhuhr = PrayerTimes.getInstance().setLocation(48.85f, 2.35f).setTimeZone(1).setCalcMethod(10)
                .setAsrMethod(0).setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1).compute().getDhuhr();
        assertEquals(hhmm(dhuhr, 0), cell(table, 0, 2));
        // Rows are 0-based; the compared row is the day before today, or the 2nd when today is the
        // 1st, so it always differs from today's row.
        int today = now.get(Calendar.DATE) - 1, other = today == 0 ? 1 : today - 1;
        assertEquals(String.format("%02d", today + 1), cell(table, today, 0));
        assertNotEquals(color(table, today), color(table, other));
    }

    @Test
    public void timesTakeEachDaysZoneOffset() {
        // 18 December at +5:30; tomorrow's Fajr after a change to +6:30.
        TimeZone.setDefault(PrayerAlarmJobTest.HALF_HOUR_ZONE);
        store(prefs, 19.07f, 72.88f, 3);
        PrayerActivity activity = open();
        assertEquals(hhmm(times(19.07f, 72.88f, 3, 18, 5.5)[0], 0), text(activity, R.id.tvTimeFajr));
        TimeZone.setDefault(PrayerAlarmJobTest.SUMMER_TIME_FROM_19_DECEMBER);
        activity = open();
        assertEquals(hhmm(times(19.07f, 72.88f, 3, 19, 6.5)[0], 0), text(activity, R.id.tvTimeFajrTomorrow));

        // The month table, with summer time from the 10th of the device's month.
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        // Daylight time starts on the 10th of this month at 02:00 (7200000 ms) and ends on the
        // 10th six months later, so days 1 to 9 run at +1 and from the 10th on at +2.
        TimeZone.setDefault(new SimpleTimeZone(3600000, "+01", month, 10, 0, 7200000, (month + 6) % 12, 10, 0, 7200000));
        activity = open();
        click(activity, R.id.btnPrayerTimes);
        TableLayout table = activity.findViewById(R.id.tablePrayerCalendar);
        for (int day : new int[]{1, 28}) {
            // Day 1 is checked at +1 and day 28, which every month has, at +2.
            LocalTime dhuhr = PrayerTimes.getInstance().setLocation(19.07f, 72.88f).setTimeZone(day < 10 ? 1 : 2).setCalcMethod(3)
                    .setAsrMethod(0).setDate(now.get(Calendar.YEAR), month + 1, day).compute().getDhuhr();
            assertEquals(hhmm(dhuhr, 0), cell(table, day - 1, 2));
        }
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static int color(TableLayout table, int row) {
        // The text colour of column 1 shows which day is today.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void plusAndMinusMoveOneMinuteAndStopAtTheLimitWithAToast() {
        // Asr starts one below the limit and Fajr at the negative limit, so a single click reaches
        // each bound.
        prefs.setAddToAsr(AppConstants.minuteLimit - 1);
        prefs.setAddToFajr(-AppConstants.minuteLimit);
        PrayerActivity activity = openSettings();
        click(activity, R.id.ibAddTimeAsr);
        assertEquals(AppConstants.minuteLimit, prefs.getAddToAsr());
        assertEquals(String.valueOf(AppConstants.minuteLimit), text(activity, R.id.tvAdjustTimeAsr));
        // The stored alarm time is the next prayer's, Asr at 14:00; removing a minute must move it
        // 60000 ms earlier.
        long asrAlarm = prefs.getLastPrayerTime();
        click(activity, R.id.ibAddTimeAsr);
        assertEquals(AppConstants.minuteLimit, prefs.getAddToAsr());
        assertEquals(app.getString(R.string.error_max_change_prayer_time), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ibRemoveTimeAsr);
        assertEquals(AppConstants.minuteLimit - 1, prefs.getAddToAsr());
        assertEquals(asrAlarm - 60000, prefs.getLastPrayerTime());

        // Cleared so the toast checked next can only come from the Fajr click.
        ShadowToast.reset();
        click(activity, R.id.ibRemoveTimeFajr);
        assertEquals(-AppConstants.minuteLimit, prefs.getAddToFajr());
        assertEquals(app.getString(R.string.error_max_change_prayer_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmModeCyclesSoundVibrateOff() {
        PrayerActivity activity = openSettings();
        // Each tap moves Asr to the next mode; from the stored default the modes read 2, 0, 1,
        // each with its icon.
        int[] modes = {2, 0, 1};
        int[] icons = {R.drawable.ic_vibration_primary_24dp, R.drawable.ic_notifications_off_primary_24dp,
                R.drawable.ic_notifications_active_primary_24dp};
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.ibAlarmAsr);
            assertEquals(modes[i], prefs.getNotificationAsr());
            assertEquals(icons[i], icon(activity));
        }
    }

    private static int icon(PrayerActivity activity) {
        // The shadow reports the resource id the drawable was loaded from, which tells the icons
        // apart.
        return shadowOf(((ImageButton) activity.findViewById(R.id.ibAlarmAsr)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsPersistAndRescheduleTheAlarm() {
        PrayerActivity activity = openSettings();
        click(activity, R.id.rbTypeMwl);
        assertEquals(3, prefs.getCalculPrayerTimes());
        assertEquals(app.getString(R.string.action_prayer_times_type_wml), text(activity, R.id.tvInfo));
        // Changing the method reschedules, leaving exactly one alarm job request.
        assertEquals(1, requests().size());

        click(activity, R.id.switchUseAthan);
        assertFalse(prefs.isUseAthan());
        // Turning the athan off removes every job request, greys out the before-minutes switch and
        // shows the blocked icon.
        assertTrue(requests().isEmpty());
        assertFalse(activity.findViewById(R.id.switchUseBeforXMinutes).isEnabled());
        assertEquals(R.drawable.ic_block_disabled_24dp, icon(activity));

        click(activity, R.id.switchUseAthan);
        long asrAlarm = prefs.getLastPrayerTime();
        click(activity, R.id.switchUseBeforXMinutes);
        assertTrue(prefs.isUseAthanBeforeXMinutes());
        // The stored time must move by AppConstants.athanBeforeMinutes minutes; the L keeps the
        // product in long arithmetic.
        assertEquals(asrAlarm + AppConstants.athanBeforeMinutes * 60000L, prefs.getLastPrayerTime());
        assertEquals(1, requests().size());

        click(activity, R.id.switchUseForceAthanSound);
        click(activity, R.id.switchUseShakeDetector);
        assertTrue(prefs.isUseAthanSoundForce());
        assertFalse(prefs.isUseShakeToStopAthan());
    }

    @Test
    public void linksOpenTheirScreensAndBlockedNotificationsWarn() {
        PrayerActivity activity = openSettings();
        // Opening the settings panel starts the battery-optimization request at once.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.containerAthan);
        Intent athan = shadowOf(activity).getNextStartedActivity();
        assertEquals(AthanActivity.class.getName(), athan.getComponent().getClassName());
        // The default of 0 means an intent without the extra would fail this check.
        assertEquals(1, athan.getIntExtra("TAG_EXTRA_PRAYER_INDEX", 0));
        click(activity, R.id.tvLocationUpdate);
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        activity = openSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerAthanNotificationError).getVisibility());
        // With notifications blocked the screen shows the error row, stores the athan as off and
        // disables its switch.
        assertFalse(prefs.isUseAthan());
        assertFalse(activity.findViewById(R.id.switchUseAthan).isEnabled());
        // Discards the battery-optimization intent from opening, so the next read is the one the
        // click started.
        shadowOf(activity).getNextStartedActivity();
        click(activity, R.id.containerAthanNotificationError);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
