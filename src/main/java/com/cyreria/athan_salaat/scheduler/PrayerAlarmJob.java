/*
 * Runs each time a scheduled alarm job fires and plants the next one, forming a chain of single
 * jobs. onRunJob reads the prayer index, planned time and Friday flag from the job extras and
 * starts AthanService if the run falls within two minutes of the planned time. It then cancels
 * every pending alarm job and disables DeviceReceiver, after which scheduleNextAlarm computes
 * today's prayer times, picks the first adjusted time still ahead or else tomorrow's Fajr, stores
 * it, schedules one exact job and re-enables the receiver. The cancel must come before the
 * schedule, or cancelAllForTag would also remove the new job.
 */
package com.cyreria.athan_salaat.scheduler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.cyreria.athan_salaat.prayer.PrayerTimes;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.receiver.DeviceReceiver;
import com.cyreria.athan_salaat.services.AthanService;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Job to schedule and trigger prayer alarms.
 * This class handles scheduling the next prayer alarm and triggering the appropriate behavior.
 */
public class PrayerAlarmJob extends Job {

    /**
     * Sets a calendar's time to the specified hour and minute.
     */
    private Calendar setTimeOfDay(Calendar calendar, int hour, int minute) {
        // Mutates and returns the same calendar, keeping its date; zeroing seconds and
        // milliseconds makes each prayer time fall exactly on the minute.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    protected Result onRunJob(Params params) {
        // This locale-applied context is the one used to start the service and to schedule the
        // next alarm.
        Context context = LocaleHelper.applySavedLocale(getContext());

        // Get the scheduled prayer details
        PersistableBundleCompat extras = params.getExtras();
        // The -1 defaults mark a missing extra; the Friday flag simply falls back to false.
        int prayerIndex = extras.getInt("TAG_EXTRA_PRAYER_INDEX", -1);
        long plannedTime = extras.getLong("TAG_EXTRA_PRAYER_TIME", -1);
        boolean isFriday = extras.getBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", false);

        // If either extra is missing, neither the Athan nor a next alarm is started, yet the job
        // still reports SUCCESS.
        if (plannedTime != -1 && prayerIndex != -1) {
            // Only trigger Athan within two minutes of the planned time
            long currentTime = System.currentTimeMillis();
            // 120000 ms is two minutes on either side, since abs covers early runs too; a run
            // three minutes late (180000 ms) skips the Athan but still reschedules below.
            if (Math.abs(currentTime - plannedTime) <= 120000L) {
                // Launch the Athan service
                Intent serviceIntent = new Intent(context, AthanService.class);
                // Only the index and the Friday flag are forwarded; the planned time is not.
                serviceIntent.putExtra("TAG_EXTRA_PRAYER_INDEX", prayerIndex);
                serviceIntent.putExtra("TAG_EXTRA_PRAYER_ISJOMOAA", isFriday);
                context.startService(serviceIntent);
            }

            // Disable device boot receiver
            cancelAndDisable(context);

            // Schedule the next prayer alarm
            scheduleNextAlarm(context);
        }

        // Returned on every path, including when nothing was done.
        return Result.SUCCESS;
    }

    /**
     * Cancels pending alarm jobs and disables the device receiver.
     */
    public void cancelAndDisable(Context context) {
        // Cancel pending alarm jobs
        JobManager.instance().cancelAllForTag("TAG_ALARM_JOB");

        // Disable the DeviceReceiver
        ComponentName receiver = new ComponentName(context, DeviceReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive; the receiver is switched back on only at
        // the end of scheduleNextAlarm, after the next job is scheduled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Calculates the next prayer time and schedules the alarm job for it.
     */
    public void scheduleNextAlarm(Context context) {
        // Supplies the location, calculation method, juristic choice, per-prayer minute offsets
        // and the pre-Athan and Friday flags used below.
        AppPreferences appPreferences = new AppPreferences(context);

        // Location
        double latitude = appPreferences.getLocationLatitude();
        double longitude = appPreferences.getLocationLongitude();

        // Check the today's day
        Calendar calendarToDay = Calendar.getInstance(TimeZone.getDefault());
        calendarToDay.setTimeInMillis(System.currentTimeMillis());
        // Taken from the current day, so when the next alarm turns out to be tomorrow's Fajr, a
        // Friday evening run still sends true.
        boolean isFriday = (calendarToDay.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY);

        // Get the next prayer (0 means none is left today)
        Calendar calendarNextPrayer = Calendar.getInstance(TimeZone.getDefault());
        calendarNextPrayer.setTimeInMillis(System.currentTimeMillis());
        // 1 to 6 stand for Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha, matching the order of the
        // checks below.
        int nextPrayer = 0;

        // Each prayer calendar starts at the current instant so it carries today's date; only its
        // time of day is replaced later.
        Calendar calendarFajr = Calendar.getInstance(TimeZone.getDefault());
        calendarFajr.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarChourouk = Calendar.getInstance(TimeZone.getDefault());
        calendarChourouk.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarDohr = Calendar.getInstance(TimeZone.getDefault());
        calendarDohr.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarAsr = Calendar.getInstance(TimeZone.getDefault());
        calendarAsr.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarMaghrib = Calendar.getInstance(TimeZone.getDefault());
        calendarMaghrib.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarIsh = Calendar.getInstance(TimeZone.getDefault());
        calendarIsh.setTimeInMillis(System.currentTimeMillis());

        Date date = new Date();
        // The zone offset is read at the current instant, so daylight saving in effect now is
        // included.
        TimeZone timeZone = TimeZone.getDefault();

        // Milliseconds converted to hours with their fraction, taken at the current instant so
        // daylight saving is included. For example, +5:30 gives 19800000 / 1000 / 60 / 60.0 = 5.5.
        double gmtOffset = timeZone.getOffset(date.getTime()) / 1000 / 60 / 60.0;

        // Calculate prayer times
        PrayerTimes ptc = PrayerTimes.getInstance();
        // Calendar.MONTH is 0-based, so March (2) is passed as 3.
        ptc.setDate(calendarToDay.get(Calendar.YEAR), (calendarToDay.get(Calendar.MONTH) + 1), calendarToDay.get(Calendar.DAY_OF_MONTH));
        ptc.setLocation(latitude, longitude);
        ptc.setTimeZone(gmtOffset);
        ptc.setCalcMethod(appPreferences.getCalculPrayerTimes());

        // Only a juristic setting of exactly 1 selects Asr method 1; 0 or any other value selects
        // method 0.
        if (appPreferences.getCalculJuristicPrayerTimes() == 1) {
            ptc.setAsrMethod(1);
        } else {
            ptc.setAsrMethod(0);
        }

        // Runs after date, location, zone, method and Asr method are set; the getFajr to getIsha
        // reads below come after it.
        ptc.compute();

        // Set prayer times
        calendarFajr = setTimeOfDay(calendarFajr, ptc.getFajr().getHourOfDay(), ptc.getFajr().getMinuteOfHour());
        // Only hour and minute are copied from the computed time, so any seconds it had are
        // dropped.
        calendarChourouk = setTimeOfDay(calendarChourouk, ptc.getSunrise().getHourOfDay(), ptc.getSunrise().getMinuteOfHour());
        calendarDohr = setTimeOfDay(calendarDohr, ptc.getDhuhr().getHourOfDay(), ptc.getDhuhr().getMinuteOfHour());
        calendarAsr = setTimeOfDay(calendarAsr, ptc.getAsr().getHourOfDay(), ptc.getAsr().getMinuteOfHour());
        calendarMaghrib = setTimeOfDay(calendarMaghrib, ptc.getMaghrib().getHourOfDay(), ptc.getMaghrib().getMinuteOfHour());
        calendarIsh = setTimeOfDay(calendarIsh, ptc.getIsha().getHourOfDay(), ptc.getIsha().getMinuteOfHour());

        // Extra adjustments for calculation method 8
        if (appPreferences.getCalculPrayerTimes() == 8) {
            // Method 8 adds fixed per-prayer offsets before the user's own; Calendar.add rolls
            // over hours and days, so 23:50 plus 15 minutes becomes 00:05 the next day.
            calendarFajr.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
            calendarChourouk.add(Calendar.MINUTE, AppConstants.chorouqOffsetMaroc);
            calendarDohr.add(Calendar.MINUTE, AppConstants.dohrOffsetMaroc);
            calendarAsr.add(Calendar.MINUTE, AppConstants.asrOffsetMaroc);
            calendarMaghrib.add(Calendar.MINUTE, AppConstants.maghribOffsetMaroc);
            calendarIsh.add(Calendar.MINUTE, AppConstants.ishaOffsetMaroc);
        }

        // Apply user-defined adjustments
        calendarFajr.add(Calendar.MINUTE, appPreferences.getAddToFajr());
        // Calendar.add accepts negative minutes, so a negative setting moves a time earlier.
        calendarChourouk.add(Calendar.MINUTE, appPreferences.getAddToChorouq());
        calendarDohr.add(Calendar.MINUTE, appPreferences.getAddToDohr());
        calendarAsr.add(Calendar.MINUTE, appPreferences.getAddToAsr());
        calendarMaghrib.add(Calendar.MINUTE, appPreferences.getAddToMaghrib());
        calendarIsh.add(Calendar.MINUTE, appPreferences.getAddToIshaa());

        // If is jomoaa a friday
        if (isFriday && appPreferences.isUseAthanJomoaBeforeXMinutes()) {
            // On Fridays with this option, Dhuhr takes the Friday shift in place of the general
            // pre-Athan shift below.
            calendarDohr.add(Calendar.MINUTE, AppConstants.jomoaBeforeMinutes);
        }

        // Pre-athan notifications
        if (appPreferences.isUseAthanBeforeXMinutes()) {
            calendarFajr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            calendarChourouk.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);

            // The negation of the Friday condition, so Dhuhr never receives both shifts.
            if (!isFriday || !appPreferences.isUseAthanJomoaBeforeXMinutes()) {
                calendarDohr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            }

            calendarAsr.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            calendarMaghrib.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            calendarIsh.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
        }

        // Determine which prayer is next
        if (calendarToDay.before(calendarFajr)) {
            // Now is before Fajr, so Fajr comes next.
            nextPrayer = 1;
            calendarNextPrayer = calendarFajr;
        }

        // Comparisons are strict, so a now exactly equal to a boundary time matches neither side.
        // For example, at 14:00 with Dhuhr 12:30 and Asr 15:45, only the Dhuhr to Asr check holds
        // and Asr (4) is chosen.
        if (calendarToDay.after(calendarFajr) && calendarToDay.before(calendarChourouk)) {
            nextPrayer = 2;
            calendarNextPrayer = calendarChourouk;
        }

        if (calendarToDay.after(calendarChourouk) && calendarToDay.before(calendarDohr)) {
            nextPrayer = 3;
            calendarNextPrayer = calendarDohr;
        }

        if (calendarToDay.after(calendarDohr) && calendarToDay.before(calendarAsr)) {
            nextPrayer = 4;
            calendarNextPrayer = calendarAsr;
        }

        if (calendarToDay.after(calendarAsr) && calendarToDay.before(calendarMaghrib)) {
            nextPrayer = 5;
            calendarNextPrayer = calendarMaghrib;
        }

        // After Isha none of these checks hold, so nextPrayer stays 0.
        if (calendarToDay.after(calendarMaghrib) && calendarToDay.before(calendarIsh)) {
            nextPrayer = 6;
            calendarNextPrayer = calendarIsh;
        }

        // If no prayer is next today, we need to calculate tomorrow's Fajr
        if (nextPrayer == 0) {
            // Calculate next day's prayer times, starting with Fajr
            calendarNextPrayer = Calendar.getInstance(TimeZone.getDefault());
            // Starts from now plus one day, then setTimeOfDay replaces the clock time with Fajr's.
            calendarNextPrayer.setTimeInMillis(System.currentTimeMillis());
            // Rolls over month and year ends, so 31 December becomes 1 January of the next year.
            calendarNextPrayer.add(Calendar.DAY_OF_YEAR, 1);

            // Calculate tomorrow's prayer times
            PrayerTimes ptcNextDay = PrayerTimes.getInstance();
            // Tomorrow's date, so Fajr is computed for the day it actually falls on.
            ptcNextDay.setDate(calendarNextPrayer.get(Calendar.YEAR),
                    (calendarNextPrayer.get(Calendar.MONTH) + 1),
                    calendarNextPrayer.get(Calendar.DAY_OF_MONTH));
            ptcNextDay.setLocation(latitude, longitude);
            // Tomorrow's own offset, which differs from today's across a daylight-saving change.
            ptcNextDay.setTimeZone(timeZone.getOffset(calendarNextPrayer.getTimeInMillis()) / 1000 / 60 / 60.0);
            // Same method and Asr choice as today, so both days are computed alike.
            ptcNextDay.setCalcMethod(appPreferences.getCalculPrayerTimes());

            if (appPreferences.getCalculJuristicPrayerTimes() == 1) {
                ptcNextDay.setAsrMethod(1);
            } else {
                ptcNextDay.setAsrMethod(0);
            }

            ptcNextDay.compute();

            // Set tomorrow's Fajr time
            calendarNextPrayer = setTimeOfDay(calendarNextPrayer,
                    ptcNextDay.getFajr().getHourOfDay(),
                    ptcNextDay.getFajr().getMinuteOfHour());

            // Apply the same adjustments to Fajr
            if (appPreferences.getCalculPrayerTimes() == 8) {
                // Only the Fajr adjustments are repeated, because only Fajr is scheduled for
                // tomorrow.
                calendarNextPrayer.add(Calendar.MINUTE, AppConstants.fajrOffsetMaroc);
            }
            calendarNextPrayer.add(Calendar.MINUTE, appPreferences.getAddToFajr());

            // Apply pre-athan notification offset if enabled
            if (appPreferences.isUseAthanBeforeXMinutes()) {
                // The same pre-Athan shift that today's Fajr received.
                calendarNextPrayer.add(Calendar.MINUTE, AppConstants.athanBeforeMinutes);
            }

            // Set the prayer as Fajr
            nextPrayer = 1;
        }

        // Store the next prayer time in preferences
        appPreferences.setLastPrayerTime(calendarNextPrayer.getTimeInMillis());
        // Schedule the next alarm
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // These keys match those read in onRunJob, so the next run receives this index, flag and
        // time.
        extras.putInt("TAG_EXTRA_PRAYER_INDEX", nextPrayer);
        extras.putBoolean("TAG_EXTRA_PRAYER_ISJOMOAA", isFriday);
        // The exact planned instant that the next run compares against its two-minute window.
        extras.putLong("TAG_EXTRA_PRAYER_TIME", calendarNextPrayer.getTimeInMillis());

        // The tag must match the one AthanJobCreator recognises, or the library gets null instead
        // of a PrayerAlarmJob.
        JobRequest.Builder request = new JobRequest.Builder("TAG_ALARM_JOB");
        // Delay is the target time minus the instant captured at the start of this method: now
        // 14:00:30 and Asr 15:45:00 give 6270000 ms.
        request.setExact(calendarNextPrayer.getTimeInMillis() - calendarToDay.getTimeInMillis());
        request.setExtras(extras);

        request.build().schedule();

        // Enable the DeviceReceiver
        ComponentName receiver = new ComponentName(context, DeviceReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Enabled only after the new job has been scheduled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
