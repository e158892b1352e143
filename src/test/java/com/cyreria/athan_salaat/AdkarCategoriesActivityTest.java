/*
 * Robolectric test that copies the bundled database and reads the first category and its first
 * dhikr straight from the helper to know the expected texts. It then drives
 * AdkarCategoriesActivity twice: once to tap the dhikr, and once in a fresh instance to see that
 * the counter was saved.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.model.CityInfo;
import com.cyreria.athan_salaat.model.PrayerTimesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Adkar job: choose a category, tap a dhikr; its counter rises and is still there when the
 * screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdkarCategoriesActivityTest {

    private QuranDatabaseHelper helper;

    @Before
    public void copyDatabase() {
        // As MainActivity does on first start.
        helper = new QuranDatabaseHelper(RuntimeEnvironment.getApplication());
        // The copy must succeed before any query below or in the activity can find the adkar
        // tables.
        assertTrue(helper.copyDatabaseFromAssets());
    }

    @Test
    public void tapRaisesCounterAndKeepsIt() {
        CityInfo category = helper.getAdkarCategories().get(0);
        PrayerTimesData dhikr = helper.getAdkarsByCategory(category.getId()).get(0);

        RecyclerView list = openCategory();
        // The saved language is English by default: English title and text.
        assertEquals(category.getEnglishTitle(), text(list.getRootView().findViewById(R.id.tvTitle)));
        assertEquals(dhikr.getEnglishContent(), text(list.getChildAt(0).findViewById(R.id.tvContent)));
        // Integer.parseInt needs the counter to be shown in plain digits without grouping.
        int before = Integer.parseInt(counter(list));

        list.getChildAt(0).performClick();
        // Runs the rebind that notifyItemChanged posted before the counter is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, Integer.parseInt(counter(list)));

        // A new activity reads the counter from the database, so equal numbers mean the tap was
        // stored.
        assertEquals(before + 1, Integer.parseInt(counter(openCategory())));
    }

    // Opens the screen and chooses the first category.
    private static RecyclerView openCategory() {
        AdkarCategoriesActivity activity = Robolectric.buildActivity(AdkarCategoriesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAdkar);
        // Lets the RecyclerView lay out its rows, so getChildAt(0) exists before it is clicked,
        // and again after the adapter is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String counter(RecyclerView list) {
        return text(list.getChildAt(0).findViewById(R.id.tvCounter));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
