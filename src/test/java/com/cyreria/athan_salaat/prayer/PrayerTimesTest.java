/*
 * These tests check PrayerTimes and PrayerCalculator against known times. Each computation is
 * built through the fluent builder for one place, zone, method, Asr rule and date. Results are
 * compared with a minute tolerance, and the tests compare methods and juristic rules by the minute
 * gaps between their outputs. The last test checks that PrayerCalculator's offsets move each of
 * its seven string times by exactly their own minutes, that reset restores the unshifted list, and
 * that with rule 0 an unreachable angle gives null.
 */
package com.cyreria.athan_salaat.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.joda.time.LocalTime;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// These packages need no app start-up (ads, jobs): a plain Application hosts them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrayerTimesTest {

    /**
     * The date is year, month from 1, day, as the calls below show with (2024, 6, 21) for 21 June.
     */
    private static PrayerTimes compute(double lat, double lng, double tz, int method, int asr, int y, int m, int d) {
        return PrayerTimes.getInstance().setLocation(lat, lng).setTimeZone(tz).setCalcMethod(method)
                .setAsrMethod(asr).setDate(y, m, d).compute();
    }

    private static void near(String expected, LocalTime actual, int minutes) {
        // getMillisOfDay ignores the date, so both times must fall on the same side of midnight;
        // integer division drops seconds, so a gap of 1 min 59 s counts as 1 minute.
        int diff = Math.abs(actual.getMillisOfDay() - LocalTime.parse(expected).getMillisOfDay()) / 60000;
        assertTrue(expected + " expected, got " + actual, diff <= minutes);
    }

    private static int minutesBetween(LocalTime from, LocalTime to) {
        // The result is signed, negative when to is earlier, as the -7 offset below needs;
        // division truncates toward zero.
        return (to.getMillisOfDay() - from.getMillisOfDay()) / 60000;
    }

    @Test
    public void londonSummerSolsticeMatchesPublishedTimes() {
        // The app runs with the chosen language as default locale; the times must still parse.
        Locale.setDefault(new Locale("ar"));
        // London (51.5074 N, 0.1278 W), 21 June 2024, BST (UTC+1), Muslim World League: published
        // sunrise 04:43, solar noon 13:02, sunset 21:21 (almanac tables, e.g. timeanddate.com London).
        // Asr (shadow factor 1) 17:25 as PyEphem gives for that place and day. The sun stays within
        // about 15 degrees of the horizon that night, so Fajr (18) and Isha (17) come from the
        // angle-based rule: sunrise - 18/60 and sunset + 17/60 of the 7 h 21 night.
        PrayerTimes t = compute(51.5074, -0.1278, 1, 3, 0, 2024, 6, 21);
        near("04:43", t.getSunrise(), 2);
        near("13:02", t.getDhuhr(), 2);
        near("21:21", t.getMaghrib(), 2);
        near("17:25", t.getAsr(), 2);
        // Fajr and Isha follow from the night length: 18/60 of 441 minutes is about 132, and 04:43
        // minus 2 h 12 gives 02:31. For Isha, 17/60 is about 125 minutes, and 21:21 plus 2 h 5
        // gives 23:26, within a minute of 23:27.
        near("02:31", t.getFajr(), 1);
        near("23:27", t.getIsha(), 1);
    }

    @Test
    public void methodAndJuristicRules() {
        // Makkah, 1 January 2024, UTC+3
        PrayerTimes t = compute(21.4225, 39.8262, 3, 3, 0, 2024, 1, 1);
        // Method 3's Isha and the Asr of rule 0 are kept as baselines for the computations below.
        LocalTime angleIsha = t.getIsha(), shafiiAsr = t.getAsr();
        near("19:04", angleIsha, 1);
        t = compute(21.4225, 39.8262, 3, 4, 0, 2024, 1, 1);
        // Exact equality holds because Isha and Maghrib come from the same method 4 computation.
        assertEquals(t.getMaghrib().plusMinutes(90), t.getIsha());
        // A 16-minute gap from the 19:04 angle-based Isha puts method 4's Isha near 19:20, and so
        // its Maghrib near 17:50.
        assertEquals(16, minutesBetween(angleIsha, t.getIsha()));
        // Hanafi: shadow twice the object's length, about 45 minutes after the Shafi'i Asr here
        LocalTime hanafiAsr = compute(21.4225, 39.8262, 3, 3, 1, 2024, 1, 1).getAsr();
        // The test asks only for a lower bound, leaving room around the roughly 45 minutes stated
        // above.
        assertTrue(minutesBetween(shafiiAsr, hanafiAsr) >= 40);

        // Tehran, 20 March 2024, UTC+3.30: Maghrib at 4.5 degrees, after sunset (Maghrib of method 3)
        t = compute(35.6892, 51.389, 3.5, 3, 0, 2024, 3, 20);
        LocalTime sunset = t.getMaghrib(), isha17 = t.getIsha();
        t = compute(35.6892, 51.389, 3.5, 6, 0, 2024, 3, 20);
        // Method 3's Maghrib is the sunset, so method 6's Maghrib must come at least 15 minutes
        // after it.
        assertTrue(minutesBetween(sunset, t.getMaghrib()) >= 15);
        // isBefore is strict, so an Isha equal to the 17-degree one would fail.
        assertTrue(t.getIsha().isBefore(isha17));
    }

    @Test
    public void offsetsAddMinutesUntilReset() {
        PrayerCalculator calculator = new PrayerCalculator();
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 20);
        ArrayList<String> base = calculator.getPrayerTimes(date, 48.8566, 2.3522, 1);
        // There is one offset per index of the seven strings getPrayerTimes returns; the last is
        // negative, so subtraction is covered too.
        calculator.setOffsets(new int[]{1, 2, 3, 4, 5, 6, -7});
        ArrayList<String> moved = calculator.getPrayerTimes(date, 48.8566, 2.3522, 1);
        int[] expected = {1, 2, 3, 4, 5, 6, -7};
        for (int i = 0; i < 7; i++) {
            // Each index moves by exactly its own offset, so an offset applied to a neighbouring
            // time would fail here.
            assertEquals(expected[i], minutesBetween(LocalTime.parse(base.get(i)), LocalTime.parse(moved.get(i))));
        }
        calculator.reset();
        // The whole list must equal the first one, so reset clears every offset.
        assertEquals(base, calculator.getPrayerTimes(date, 48.8566, 2.3522, 1));
        // without a high-latitude rule, an angle the sun never reaches gives no time
        calculator.setHighLatitudeAdjustment(0);
        date.set(2024, Calendar.JUNE, 21);
        // On 21 June in London the sun does not go as deep as the first test notes, and with rule
        // 0 there is no fallback, so the first entry is null and not a string.
        assertNull(calculator.getPrayerTimes(date, 51.5074, -0.1278, 1).get(0));
    }
}
