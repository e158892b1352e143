/*
 * Drives QuranActivity on the Quran database, which is copied from assets before each test.
 * Helpers find views by id and click them, then drain the main looper so the screen finishes
 * reacting before any assertion. confirm presses the confirm button of the latest dialog, which
 * both bookmarking and leaving the screen open. The lists rvSura, rvJuz and rvHizb choose what
 * rvQuran shows. shownRow reads rows the RecyclerView has laid out, while boundRow binds a fresh
 * holder at any position, so rows off screen can be checked too.
 */
package com.cyreria.athan_salaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.athan_salaat.database.QuranDatabaseHelper;
import com.cyreria.athan_salaat.model.CalculationSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Quran reader on the bundled database: suras 1, 112, 113, 114 with all their ayas; juz 1 (Al-Fatiha) and 30,
 * hizb 1 (Al-Fatiha) and 60, both of these holding the three last suras (15 ayas).
 */
@RunWith(RobolectricTestRunner.class)
public class QuranActivityTest {

    /**
     * Used by the database setup and by tests that read or change the database directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test, through open or by building from MainActivity, before any helper reads it.
     */
    private QuranActivity activity;

    /**
     * Runs before every test; the assertion stops the test at once if the copy returns false.
     */
    @Before
    public void copyDatabase() {
        // As MainActivity does on first start.
        assertTrue(new QuranDatabaseHelper(app).copyDatabaseFromAssets());
    }

    @Test
    public void readSuraBookmarkAyaAndReturnToIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibQuran).performClick();
        activity = Robolectric.buildActivity(QuranActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Entry 1 of the sura list is sura 112, which has 4 ayas.
        tapEntry(R.id.rvSura, 1);
        assertEquals(4, ayas().getAdapter().getItemCount());
        assertEquals("سورة الإخلاص", text(shownRow(0), R.id.tvQuranTitle));
        assertTrue(text(shownRow(0), R.id.tvContent).startsWith("قُلْ هُوَ اللَّهُ أَحَدٌ"));

        // Tapping an aya opens the bookmark dialog, and confirming it paints row 2 in the bookmark
        // colour.
        shownRow(2).performClick();
        confirm();
        assertEquals(bookmarkColour(), colour(shownRow(2)));
        // Moving to Al-Fatiha (7 ayas) leaves the bookmark behind; the bookmark button below
        // brings it back.
        tapEntry(R.id.rvSura, 0);
        assertEquals(7, ayas().getAdapter().getItemCount());

        // The bookmark button asks first, then selects sura entry 1 again and shows the bookmarked
        // aya in its colour.
        click(R.id.ibBookmark);
        confirm();
        assertMarked(R.id.rvSura, 1);
        assertEquals(4, ayas().getAdapter().getItemCount());
        assertEquals(bookmarkColour(), colour(shownRow(2)));

        // Back does not leave at once: it opens a dialog, so the activity is not finishing until
        // confirm starts MainActivity and finishes this screen.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        confirm();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterButtonCyclesSuraJuzHizbStartingAtEntryOne() {
        open();
        // Starts on sura 114 (6 ayas), so a jump to entry 0 shows up as 7 ayas.
        tapEntry(R.id.rvSura, 3);
        assertEquals(6, ayas().getAdapter().getItemCount());
        // lists and names are indexed by step: the first press shows juz, the second hizb, the
        // third sura again.
        int[] lists = {R.id.rvJuz, R.id.rvHizb, R.id.rvSura};
        int[] names = {R.string.filter_juz, R.string.filter_hizb, R.string.filter_sura};
        for (int step = 0; step < 3; step++) {
            click(R.id.btnFilter);
            assertEquals(activity.getString(names[step]), text(activity.getWindow().getDecorView(), R.id.btnFilter));
            for (int list : lists) {
                // Only the list for the current step is visible.
                assertEquals(list == lists[step], activity.findViewById(list).getVisibility() == View.VISIBLE);
            }
            assertMarked(lists[step], 0);
            // Entry 1 of each list is Al-Fatiha.
            assertEquals(7, ayas().getAdapter().getItemCount());
        }
    }

    @Test
    public void suraHeaderAndBismillahRules() {
        open();
        // Al-Fatiha counts the bismillah as its aya 1 (flag 0): its header, no image.
        assertTrue(shown(boundRow(0), R.id.containerSura));
        assertFalse(shown(boundRow(0), R.id.ivBismillah));
        // Aya 2 of Al-Fatiha has no header.
        assertFalse(shown(boundRow(1), R.id.containerSura));

        // Juz 30: suras 112 (4 ayas), 113 (5), 114 (6), flag 1: header and image where each begins.
        click(R.id.btnFilter);
        // Entry 1 of the juz list is juz 30: 4 + 5 + 6 = 15 rows.
        tapEntry(R.id.rvJuz, 1);
        for (int i = 0; i < 15; i++) {
            // Suras begin at row 0, at row 4 (after the 4 ayas of 112) and at row 9 (after 4 + 5).
            boolean begins = i == 0 || i == 4 || i == 9;
            assertEquals(begins, shown(boundRow(i), R.id.containerSura));
            assertEquals(begins, shown(boundRow(i), R.id.ivBismillah));
        }
        assertEquals("سورة الفلق", text(boundRow(4), R.id.tvQuranTitle));

        // A list opening within a sura still shows that sura's header on its first row, without bismillah.
        SQLiteDatabase db = new QuranDatabaseHelper(app).getWritableDatabase();
        // With aya 1 of sura 112 gone from quran_aya_alt, juz 30 opens inside 112 and sura 113
        // begins at row 3, as checked below.
        db.delete("quran_aya_alt", "ay_alt_sura = 112 AND ay_alt_id = 1", null);
        db.close();
        // Tapping the entry again reloads the ayas from the database.
        tapEntry(R.id.rvJuz, 1);
        assertEquals("سورة الإخلاص", text(boundRow(0), R.id.tvQuranTitle));
        assertFalse(shown(boundRow(0), R.id.ivBismillah));
        assertFalse(shown(boundRow(1), R.id.containerSura));
        assertTrue(shown(boundRow(3), R.id.containerSura));
    }

    @Test
    public void textButtonsShowAndHideTheirTextUnderEveryAyaAndFormatSwitchesSize() {
        open();
        // Index 1 of sura 1 is aya 2, which the expected texts number "(2)".
        CalculationSettings aya = new QuranDatabaseHelper(app).getAyasBySura(1).get(1);
        int[][] buttons = {{R.id.btnTransliteration, R.id.tvContentTra}, {R.id.btnEnglish, R.id.tvContentEng},
                {R.id.btnFrench, R.id.tvContentFr}, {R.id.btnTafsir, R.id.tvTafssir}};
        // Transliteration puts the aya number after its text, English and French put it before,
        // and the tafsir has none.
        String[] texts = {aya.getTransliteration() + " (2)", "(2) " + aya.getEnglishText(), "(2) " + aya.getFrenchText(),
                aya.getTafsir()};
        // Each button is pressed twice: once to show its text under all 7 ayas, once to hide it
        // again.
        for (int b = 0; b < buttons.length; b++) {
            click(buttons[b][0]);
            for (int i = 0; i < 7; i++) {
                assertTrue(shown(boundRow(i), buttons[b][1]));
            }
            assertEquals(texts[b], text(boundRow(1), buttons[b][1]));
            click(buttons[b][0]);
            assertFalse(shown(boundRow(1), buttons[b][1]));
        }
        float size = textSize(shownRow(0));
        click(R.id.ibFormat);
        // One press of the format button scales the text by 26/20, so 40 px becomes 52 px.
        assertEquals(size * 26 / 20, textSize(shownRow(0)), 0.01);
    }

    @Test
    public void bookmarkRestoredInJuzAndHizbModes() {
        open();
        // Juz 30, An-Nas aya 3 in large text; moved on to hizb 1 in small text.
        bookmarkMoveAndReturn(R.id.rvJuz, 11, R.string.filter_juz);
        // Hizb 60, An-Nas aya 6 in small text; moved on to sura 1 in large text.
        bookmarkMoveAndReturn(R.id.rvHizb, 14, R.string.filter_hizb);
        // And a new screen opens at the bookmark.
        open();
        // A fresh screen restores hizb mode, entry 1 (hizb 60), row 14 and the small 20 sp text
        // stored with the bookmark.
        assertRestored(R.id.rvHizb, 14, R.string.filter_hizb, 20);
    }

    // From the current mode: next filter, its second entry, switch size, bookmark the row; next filter again, switch
    // size again, then the bookmark button.
    private void bookmarkMoveAndReturn(int list, int row, int filterName) {
        click(R.id.btnFilter);
        tapEntry(list, 1);
        click(R.id.ibFormat);
        // Read after the size switch, so it is the size the bookmark should bring back.
        float size = textSize(shownRow(0));
        // Row 11 or 14 may lie below the visible rows, so the list is scrolled and laid out before
        // shownRow looks it up.
        ayas().scrollToPosition(row);
        idle();
        shownRow(row).performClick();
        confirm();
        click(R.id.btnFilter);
        click(R.id.ibFormat);

        click(R.id.ibBookmark);
        confirm();
        // Dividing by scaledDensity turns the pixel size into sp, and assertRestored multiplies it
        // back, so the check holds at any density.
        assertRestored(list, row, filterName, size / activity.getResources().getDisplayMetrics().scaledDensity);
    }

    private void assertRestored(int list, int row, int filterName, float sp) {
        assertEquals(activity.getString(filterName), text(activity.getWindow().getDecorView(), R.id.btnFilter));
        assertEquals(View.VISIBLE, activity.findViewById(list).getVisibility());
        // Entry 1 is juz 30 or hizb 60, each holding 15 ayas.
        assertMarked(list, 1);
        assertEquals(15, ayas().getAdapter().getItemCount());
        assertEquals(bookmarkColour(), colour(shownRow(row)));
        assertEquals(sp * activity.getResources().getDisplayMetrics().scaledDensity, textSize(shownRow(row)), 0.01);
    }

    private void open() {
        activity = Robolectric.buildActivity(QuranActivity.class).setup().get();
        idle();
    }

    private RecyclerView ayas() {
        return activity.findViewById(R.id.rvQuran);
    }

    // The row on the screen at this list position.
    private View shownRow(int position) {
        // Null when the row is not laid out; the assertion message then names the position.
        RecyclerView.ViewHolder holder = ayas().findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not on screen", holder);
        return holder.itemView;
    }

    // The row as the screen's adapter binds it at this position, whether scrolled into view or not.
    @SuppressWarnings("unchecked")
    private View boundRow(int position) {
        RecyclerView.Adapter adapter = ayas().getAdapter();
        // A detached holder of view type 0 is made and bound directly, so no scrolling is needed
        // to reach a position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(ayas(), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * getChildAt counts the entries laid out on screen, not adapter positions.
     */
    private void tapEntry(int list, int position) {
        ((RecyclerView) activity.findViewById(list)).getChildAt(position).performClick();
        idle();
    }

    private void assertMarked(int list, int position) {
        RecyclerView entries = activity.findViewById(list);
        int selected = ContextCompat.getColor(activity, R.color.quran_category_color_selected);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Exactly one entry, the one at position, has the selected colour.
            assertEquals(i == position, ((TextView) entries.getChildAt(i)).getCurrentTextColor() == selected);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        // Takes the most recent dialog, so call it right after the action that opens one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    private int bookmarkColour() {
        return ContextCompat.getColor(activity, R.color.quran_dark_aya_bookmark_color);
    }

    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.tvContent)).getCurrentTextColor();
    }

    private static float textSize(View row) {
        return ((TextView) row.findViewById(R.id.tvContent)).getTextSize();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks queued on the main thread; every helper that changes the screen calls it
     * before returning.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
