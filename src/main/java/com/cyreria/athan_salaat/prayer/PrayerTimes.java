/*
 * Wraps PrayerCalculator to produce one day's prayer times as Joda LocalTime values. compute()
 * pushes the stored calculation and Asr methods into the calculator, fixes 24-hour output, the
 * default high-latitude rule and zero offsets, fetches the list of formatted time strings and then
 * resets the calculator. Each getter reads one fixed index of that list and parses it as HH:mm.
 */
package com.cyreria.athan_salaat.prayer;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One shared instance: callers set location, time zone, date and methods, then call compute() and
 * read the getters. Settings persist between callers. The getters throw until compute() has run,
 * because times is null before that.
 */
public class PrayerTimes {
    private double latitude;
    private double longitude;
    private double timeZone;
    private Calendar date;
    /**
     * These defaults are used until the setters are called, and changes persist for later callers
     * of the shared instance.
     */
    private int calcMethod = 3;
    private int asrMethod = 0;

    private PrayerCalculator calculator = new PrayerCalculator();
    private ArrayList<String> times;

    private static PrayerTimes INSTANCE = new PrayerTimes();

    private PrayerTimes() {
    }

    /**
     * Returns null for a null string. A string that does not match HH:mm makes Joda throw.
     */
    private LocalTime parseTime(String time) {
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("HH:mm");
        return (dateFormatter!=null && time!=null) ? dateFormatter.parseLocalTime(time):null;
    }

    public static PrayerTimes getInstance() {
        return INSTANCE;
    }

    public PrayerTimes compute() {
        // configure the calculator, then compute the day's times
        calculator.setTimeFormat(calculator.time24);
        calculator.setCalcMethod(calcMethod);
        calculator.setAsrMethod(asrMethod);
        calculator.setHighLatitudeAdjustment(calculator.defaultHighLatitudeAdjustment);
        // Seven zero offsets, one for each entry of the result list, leave every time unshifted.
        calculator.setOffsets(new int[]{0, 0, 0, 0, 0, 0, 0});
        // The list order read by the getters is Fajr 0, Sunrise 1, Dhuhr 2, Asr 3, Maghrib 5 and
        // Isha 6. Index 4 is not read.
        times = calculator.getPrayerTimes(date, latitude, longitude, timeZone);
        // Because the calculator is reset after each run, every compute call applies all of the
        // settings again first.
        calculator.reset();

        return this;
    }

    public PrayerTimes setTimeZone(double timeZone) {
        this.timeZone=timeZone;
        return this;
    }

    public PrayerTimes setLocation(double latitude, double longitude) {
        this.latitude=latitude;
        this.longitude=longitude;
        return this;
    }

    public PrayerTimes setCalcMethod(int calcMethod) {
        this.calcMethod=calcMethod;
        return this;
    }

    public PrayerTimes setDate(int year, int month, int day) {
        // Month is 1-based here and converted to Calendar's 0-based field, so setDate(y, 3, 15)
        // selects March 15. The time of day stays at the current time.
        date = Calendar.getInstance();
        date.set(year, month - 1, day);
        return this;
    }

    public PrayerTimes setAsrMethod(int asrMethod) {
        this.asrMethod=asrMethod;
        return this;
    }

    public LocalTime getAsr() {
        return parseTime(times.get(3));
    }

    public LocalTime getIsha() {
        return parseTime(times.get(6));
    }

    public LocalTime getMaghrib() {
        return parseTime(times.get(5));
    }

    public LocalTime getFajr() {
        return parseTime(times.get(0));
    }

    public LocalTime getSunrise() {
        return parseTime(times.get(1));
    }

    public LocalTime getDhuhr() {
        return parseTime(times.get(2));
    }
}
