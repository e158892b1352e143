/*
 * These tests check QuranDatabaseHelper against the database that ships in the app's assets.
 * Before each test, a fresh Robolectric application with no database file copies it from assets.
 * The tests then read the sura, juz and hizb lists, ayas with their translations and tafsir, and
 * adkar categories with their counters. The counter test writes a value and reads it back through
 * a second helper, so the value must have reached storage and not just the returned object.
 */
package com.cyreria.athan_salaat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyreria.athan_salaat.model.CalculationSettings;
import com.cyreria.athan_salaat.model.CityInfo;
import com.cyreria.athan_salaat.model.PrayerTimesData;
import com.cyreria.athan_salaat.model.ReminderSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// These packages need no app start-up (ads, jobs): a plain Application hosts them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuranDatabaseHelperTest {
    private QuranDatabaseHelper helper;

    @Before
    public void copyShippedDatabase() {
        helper = new QuranDatabaseHelper(RuntimeEnvironment.getApplication());
        // This holds because Robolectric gives each test a new application with empty storage, so
        // the copy below does the work and no leftover file can satisfy the later check.
        assertFalse(helper.databaseExists());
        assertTrue(helper.copyDatabaseFromAssets());
        assertTrue(helper.databaseExists());
    }

    @Test
    public void quranListsAndAyas() {
        List<ReminderSettings> suras = helper.getSuras();
        // Four suras is what the shipped data holds, so this count and the others below fix the
        // bundled content; changing that database means changing these numbers.
        assertEquals(4, suras.size());
        ReminderSettings ikhlas = helper.getSura(112);
        assertEquals("الإخلاص", ikhlas.getName());
        // In the data, sura 112 carries bismillah flag 1 and sura 1 carries 0.
        assertEquals(1, ikhlas.getBismillah());
        assertEquals(0, helper.getSura(1).getBismillah());
        // get(1) is the second entry of each list: juz number 30 and hizb number 60.
        assertEquals(30, helper.getJuzs().get(1).getNumber());
        assertEquals(60, helper.getHizbs().get(1).getNumber());

        List<CalculationSettings> nas = helper.getAyasBySura(114);
        assertEquals(6, nas.size());
        CalculationSettings first = nas.get(0);
        assertEquals(1, first.getNumber());
        assertEquals(114, first.getSura());
        assertEquals(30, first.getJuz());
        assertEquals(60, first.getHizb());
        assertEquals("قُلْ أَعُوذُ بِرَبِّ النَّاسِ", first.getArabicText());
        assertEquals("Say: I seek refuge in the Lord of mankind,", first.getEnglishText());
        assertTrue(first.getFrenchText().startsWith("Dis : Je cherche refuge"));
        assertEquals("Qul a'oodhu birabbin-nas", first.getTransliteration());
        assertFalse(first.getTafsir().isEmpty());
        // In the shipped data, juz 30 holds 15 ayas and hizb 1 holds 7.
        assertEquals(15, helper.getAyasByJuz(30).size());
        assertEquals(7, helper.getAyasByHizb(1).size());
    }

    @Test
    public void adkarAndTheirCounters() {
        List<CityInfo> categories = helper.getAdkarCategories();
        assertEquals(3, categories.size());
        assertEquals("Morning remembrance", categories.get(0).getEnglishTitle());
        assertEquals("Invocations du soir", helper.getAdkarCategory(2).getFrenchTitle());

        List<PrayerTimesData> morning = helper.getAdkarsByCategory(1);
        assertEquals(3, morning.size());
        PrayerTimesData dhikr = morning.get(1);
        assertEquals("Glory be to God, and praise be to Him.", dhikr.getEnglishContent());
        assertEquals(0, dhikr.getCounter());
        dhikr.setCounter(33);
        helper.updateAdkarCounter(dhikr);
        // A second helper reads the counter back, so 33 must come from the database and not from
        // the dhikr object the test changed.
        assertEquals(33, new QuranDatabaseHelper(RuntimeEnvironment.getApplication())
                .getAdkarsByCategory(1).get(1).getCounter());
    }
}
