/*
 * getPrayerTimes turns the date into a Julian day and asks sun for the declination and equation of
 * time at an estimated hour of each event. It then solves the hour-angle equation for the sun
 * altitude that defines that event. This is done twice, feeding each result back so the sun's
 * position is taken near the real time. The setters only store options that reset restores, and
 * method() maps calcMethod to the angles used by both the main passes and the high-latitude
 * limits.
 */
package com.cyreria.athan_salaat.prayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times from the sun's position: declination and equation of time for the date (low-precision
 * solar coordinates), Dhuhr at solar noon, sunrise and sunset at 0.833 degrees below the horizon,
 * Fajr and Isha at the method's twilight angles, Asr where a stick's shadow is its noon shadow plus
 * one (Shafi'i) or two (Hanafi) lengths. Where a twilight angle is never reached, or is reached very
 * late in the night, the time is taken as a part of the night (high-latitude rule).
 * Results are "HH:mm" in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha; null when a
 * time does not exist and no high-latitude rule applies.
 */
public class PrayerCalculator {
    public static final int time24 = 0;
    /** High-latitude rules: 0 none, 1 middle of the night, 2 one seventh of the night, 3 angle / 60 of it. */
    public static final int defaultHighLatitudeAdjustment = 3;

    private int timeFormat;
    private int calcMethod;
    private int asrMethod;
    private int highLatitudeAdjustment;
    private int[] offsets;

    public PrayerCalculator() {
        reset();
    }

    public void reset() {
        timeFormat = time24;
        calcMethod = 3;
        asrMethod = 0;
        highLatitudeAdjustment = defaultHighLatitudeAdjustment;
        offsets = new int[7];
    }

    /** Only time24 ("HH:mm") is produced. */
    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    /** 0 Shafi'i (shadow factor 1), 1 Hanafi (shadow factor 2). */
    public void setAsrMethod(int asrMethod) {
        this.asrMethod = asrMethod;
    }

    public void setHighLatitudeAdjustment(int highLatitudeAdjustment) {
        this.highLatitudeAdjustment = highLatitudeAdjustment;
    }

    /** Minutes added to each of the seven times. */
    public void setOffsets(int[] offsets) {
        this.offsets = offsets.clone();
    }

    /**
     * Method parameters: Fajr angle, Isha angle (or minutes after Maghrib when the third value is 1),
     * Maghrib angle (0: at sunset). Code 12 (London) has no single angle pair and computes as 3.
     */
    private double[] method() {
        switch (calcMethod) {
            case 1: case 9: case 102: return new double[]{18, 18, 0, 0};
            case 2: return new double[]{15, 15, 0, 0};
            case 4: return new double[]{18.5, 90, 1, 0};
            case 5: return new double[]{19.5, 17.5, 0, 0};
            case 6: return new double[]{17.7, 14, 0, 4.5};
            case 8: return new double[]{19, 17, 0, 0};
            case 10: return new double[]{12, 12, 0, 0};
            case 13: return new double[]{18.2, 18.2, 0, 0};
            case 51: return new double[]{20, 18, 0, 0};
            case 101: return new double[]{15, 15, 0, 0};
            default: return new double[]{18, 17, 0, 0};
        }
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH) + 1, d = date.get(Calendar.DAY_OF_MONTH);
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100;
        // Julian day at 0h UT of the date
        double jd0 = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5;
        double[] p = method();
        double factor = asrMethod == 1 ? 2 : 1;
        // altitude of the sun for each event (Asr is marked NaN and found from the declination);
        // the sign tells morning (-1) or afternoon (+1) side of noon
        double[] alt = {-p[0], -0.833, 0, Double.NaN, -0.833, -(p[3] == 0 ? 0.833 : p[3]), -p[1]};
        int[] side = {-1, -1, 0, 1, 1, 1, 1};
        // Starting guesses in local hours. The first pass takes the sun's position at these hours,
        // the second at the times the first pass found.
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 7; i++) {
                // Local hours minus the zone give UT, and dividing by 24 gives the fraction of a
                // day added to jd0. A time that came out NaN in the first pass is retried with the
                // sun at noon.
                double[] sun = sun(jd0 + ((Double.isNaN(t[i]) ? 12 : t[i]) - timeZone) / 24);
                // Local solar noon: 12 h, shifted by the zone minus longitude / 15 (15 degrees per
                // hour) and by the equation of time. At longitude 15 E in zone 1 with eqt 0 it is
                // 12.0.
                double noon = 12 + timeZone - longitude / 15 - sun[1];
                double h = alt[i];
                if (Double.isNaN(h)) {
                    // The altitude at which the shadow is factor plus tan(noon zenith distance)
                    // lengths. At latitude 30 and declination 10 with factor 1, tan 20° ≈ 0.364,
                    // so atan(1 / 1.364) ≈ 36.2°.
                    h = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - sun[0]))))));
                }
                double lat = Math.toRadians(latitude), dec = Math.toRadians(sun[0]);
                // A cosH outside -1..1 means the sun never reaches h that day; acos then gives NaN
                // and the time stays NaN.
                double cosH = (Math.sin(Math.toRadians(h)) - Math.sin(lat) * Math.sin(dec)) / (Math.cos(lat) * Math.cos(dec));
                t[i] = side[i] == 0 ? noon : noon + side[i] * Math.toDegrees(Math.acos(cosH)) / 15;
            }
        }
        if (p[2] == 1) {
            t[6] = t[5] + p[1] / 60;
        }
        if (highLatitudeAdjustment != 0) {
            // Night from sunset to the next sunrise, for example 24 - (18.0 - 6.0) = 12 h. If
            // sunrise or sunset is NaN, the spans are NaN and limit leaves every time as it was.
            double night = 24 - (t[4] - t[1]);
            // With rule 3 and an 18° Fajr angle the portion is 0.3, so with a 12 h night Fajr may
            // lie at most 3.6 h before sunrise. If it is NaN or earlier, it becomes sunrise - 3.6
            // h = 2.4 h for a sunrise at 6.0.
            t[0] = limit(t[0], t[1], -portion(p[0]) * night);
            if (p[2] == 0) {
                t[6] = limit(t[6], t[4], portion(p[1]) * night);
            }
            if (p[3] != 0) {
                t[5] = limit(t[5], t[4], portion(p[3]) * night);
            }
        }
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // floorMod wraps the minutes into 0..1439 after the offset is added, so -30 becomes
            // 23:30 and 1450 becomes 00:10. A NaN time rounds to 0 here but is written as null.
            long minutes = Math.floorMod(Math.round(t[i] * 60) + offsets[i], 1440L);
            times.add(Double.isNaN(t[i]) ? null : String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        }
        return times;
    }

    private double portion(double angle) {
        return highLatitudeAdjustment == 1 ? 0.5 : highLatitudeAdjustment == 2 ? 1.0 / 7 : angle / 60;
    }

    /** A twilight time that is missing or further than span hours from its sunrise/sunset becomes base + span. */
    private static double limit(double time, double base, double span) {
        return Double.isNaN(time) || Math.abs(time - base) > Math.abs(span) ? base + span : time;
    }

    /** Declination (degrees) and equation of time (hours) at the given Julian day. */
    private static double[] sun(double jd) {
        double n = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * n);
        double q = 280.459 + 0.98564736 * n;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * n);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - ra;
        // Brings the equation of time into -12..12 h, because q keeps growing with n while ra from
        // atan2 stays within -12..12.
        eqt -= 24 * Math.round(eqt / 24);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }
}
