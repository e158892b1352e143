/*
 * Serves a prebuilt SQLite database shipped as an app asset: copyDatabaseFromAssets copies it byte
 * for byte into the app's databases directory, and the query methods read adkar categories, adkar,
 * hizbs, juzs, suras and ayas from it into model objects. onCreate and onUpgrade do nothing, so
 * the tables come only from the copied file; a query run before the copy hits an empty database
 * and fails on the missing table. Each query opens the database, walks every row with a cursor,
 * and closes both in a finally block, so no connection stays open between calls.
 */
package com.cyreria.athan_salaat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.model.CalculationSettings;
import com.cyreria.athan_salaat.model.CityInfo;
import com.cyreria.athan_salaat.model.PrayerState;
import com.cyreria.athan_salaat.model.PrayerStatus;
import com.cyreria.athan_salaat.model.PrayerTimesData;
import com.cyreria.athan_salaat.model.ReminderSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class QuranDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Because onUpgrade is empty, raising this number only updates the version stored in the file;
     * new content must come from copyDatabaseFromAssets.
     */
    private static int DB_VERSION = 11;
    /**
     * Static, so every constructor call overwrites it for all instances; until one runs it is
     * empty, and the file path resolves against the working directory.
     */
    private static String databasePath = "";
    private final Context context;

    public QuranDatabaseHelper(Context context) {
        super(context, AppConstants.databaseName, null, DB_VERSION);
        databasePath = context.getApplicationInfo().dataDir + "/databases/";
        this.context = context;
    }

    /**
     * Checks only that the file is present, not that it holds the expected tables.
     */
    public boolean databaseExists () {
        File db = new File(databasePath + AppConstants.databaseName);

        return db.exists();
    }

    @Override
    public synchronized void close () {
        super.close();
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean copyDatabaseFromAssets () {
        // Opening the database makes SQLiteOpenHelper create the databases directory and file if
        // they are missing; closing it right away stops an open connection from holding the file
        // while it is overwritten.
        this.getReadableDatabase();
        close();
        // Both streams are closed on every path, an IOException partway included.
        try (InputStream assetsDB = context.getAssets().open(AppConstants.databaseName);
             OutputStream dbOut = new FileOutputStream(databasePath + AppConstants.databaseName)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies up to 1024 bytes per read until read returns -1 at the end of the asset; a
            // 2500-byte asset is written, for example, as 1024, 1024 and 452 bytes.
            while ((length = assetsDB.read(buffer)) > 0) {
                dbOut.write(buffer, 0, length);
            }
            dbOut.flush();
            dbOut.close();
            assetsDB.close();
            return true;
        } catch(IOException e) {
            // Returned when the asset cannot be opened or a read or write fails; the target file
            // may already be truncated or partly written by then.
            return false;
        }
    }

    /**
     * Each category row fills CityInfo fields: ac_id to id, ac_title to title, ac_title_eng to
     * englishTitle, ac_title_fr to frenchTitle and ac_image to image.
     */
    public List<CityInfo> getAdkarCategories() {
        List<CityInfo> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM adkar_category" +
                " ORDER BY ac_order ASC";
        Cursor cursor = db.rawQuery(query, null);

        try {
            // moveToFirst is false when the table has no rows, and the method then returns an
            // empty list.
            if (cursor.moveToFirst()) {
                do {
                    CityInfo category = new CityInfo();

                    category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ac_id")));
                    category.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ac_order")));
                    category.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title")));
                    category.setEnglishTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_eng")));
                    category.setFrenchTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_fr")));
                    category.setImage(cursor.getString(cursor.getColumnIndexOrThrow("ac_image")));

                    list.add(category);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            // Closing the database this helper returned makes the next get*Database call open a
            // new connection, so every query method pays that cost.
            db.close();
        }

        return list;
    }

    /**
     * Returns a new, empty CityInfo rather than null when no row has this ac_id; the id is an int,
     * so the concatenated query holds only digits.
     */
    public CityInfo getAdkarCategory(int ac_id) {
        CityInfo category = new CityInfo();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM adkar_category" +
                " WHERE ac_id = " + ac_id;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ac_id")));
                category.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ac_order")));
                category.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title")));
                category.setEnglishTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_eng")));
                category.setFrenchTitle(cursor.getString(cursor.getColumnIndexOrThrow("ac_title_fr")));
                category.setImage(cursor.getString(cursor.getColumnIndexOrThrow("ac_image")));
            }
        } finally {
            cursor.close();
            db.close();
        }

        return category;
    }

    /**
     * Adkar rows map as ad_id to id, ad_counter to counter and each topic, content and note to
     * its Arabic, English and French field. updateAdkarCounter reads the first two back, so the
     * mapping must stay the same in both methods.
     */
    public List<PrayerTimesData> getAdkarsByCategory(int category) {
        List<PrayerTimesData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The join drops adkar whose ad_category has no matching category row; the category
        // columns come back through SELECT * but none of them are read.
        String query = "SELECT * FROM adkar" +
                " JOIN adkar_category" +
                " ON ad_category = ac_id" +
                " WHERE ad_category = " + category;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PrayerTimesData adkar = new PrayerTimesData();

                    adkar.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ad_id")));
                    adkar.setCounter(cursor.getInt(cursor.getColumnIndexOrThrow("ad_counter")));
                    adkar.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("ad_category")));

                    adkar.setTopic(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic")));
                    adkar.setEnglishTopic(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic_eng")));
                    adkar.setFrenchTopic(cursor.getString(cursor.getColumnIndexOrThrow("ad_topic_fr")));
                    adkar.setContent(cursor.getString(cursor.getColumnIndexOrThrow("ad_content")));
                    adkar.setEnglishContent(cursor.getString(cursor.getColumnIndexOrThrow("ad_content_eng")));
                    adkar.setFrenchContent(cursor.getString(cursor.getColumnIndexOrThrow("ad_content_fr")));
                    adkar.setNote(cursor.getString(cursor.getColumnIndexOrThrow("ad_note")));
                    adkar.setEnglishNote(cursor.getString(cursor.getColumnIndexOrThrow("ad_note_eng")));
                    adkar.setFrenchNote(cursor.getString(cursor.getColumnIndexOrThrow("ad_note_fr")));

                    list.add(adkar);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * Stores the counter of the row whose ad_id equals the id. If no row
     * matches, nothing changes and no error is raised.
     */
    public void updateAdkarCounter(PrayerTimesData event) {
        ContentValues values = new ContentValues();
        // Only ad_counter is written; the other fields of the event are ignored.
        values.put("ad_counter", event.getCounter());

        String whereClause = "ad_id" + "=?";
        // The id is bound as a string to the ? placeholder, and SQLite compares it with the
        // integer ad_id column.
        String[] whereArgs = {event.getId() + ""};

        // Works because SQLiteOpenHelper's getReadableDatabase returns a writable database unless
        // the file can only be opened read-only, in which case update throws.
        SQLiteDatabase db = this.getReadableDatabase();

        db.update("adkar", values, whereClause, whereArgs);

        db.close(); // Closing database connection
    }

    public List<PrayerState> getHizbs() {
        List<PrayerState> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY, so hizbs come back in whatever order SQLite returns them.
        String query = "SELECT * FROM quran_hizb";
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PrayerState hizb = new PrayerState();

                    hizb.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("hi_id")));
                    hizb.setName(cursor.getString(cursor.getColumnIndexOrThrow("hi_name")));

                    list.add(hizb);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    public List<PrayerStatus> getJuzs() {
        List<PrayerStatus> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM quran_juz";
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PrayerStatus juz = new PrayerStatus();

                    juz.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("ju_id")));
                    juz.setName(cursor.getString(cursor.getColumnIndexOrThrow("ju_name")));
                    // Each juz records the sura and aya where it begins.
                    juz.setSuraStart(cursor.getInt(cursor.getColumnIndexOrThrow("ju_sura_start")));
                    juz.setAyaStart(cursor.getInt(cursor.getColumnIndexOrThrow("ju_aya_start")));

                    list.add(juz);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * su_id goes to number, su_name to name and su_bismillah to bismillah. getSura uses the same
     * mapping, so keep the two in step.
     */
    public List<ReminderSettings> getSuras() {
        List<ReminderSettings> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM quran_sura";
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ReminderSettings sura = new ReminderSettings();

                    sura.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("su_id")));
                    sura.setName(cursor.getString(cursor.getColumnIndexOrThrow("su_name")));
                    sura.setTransliteratedName(cursor.getString(cursor.getColumnIndexOrThrow("su_tname")));
                    sura.setFrenchName(cursor.getString(cursor.getColumnIndexOrThrow("su_fname")));
                    sura.setEnglishName(cursor.getString(cursor.getColumnIndexOrThrow("su_ename")));
                    // su_bismillah is read as an int, not a boolean.
                    sura.setBismillah(cursor.getInt(cursor.getColumnIndexOrThrow("su_bismillah")));
                    sura.setAyaCount(cursor.getInt(cursor.getColumnIndexOrThrow("su_aya_count")));
                    sura.setRevelationOrder(cursor.getInt(cursor.getColumnIndexOrThrow("su_revelation_order")));
                    sura.setFirstAyaId(cursor.getInt(cursor.getColumnIndexOrThrow("su_first_aya_id")));

                    list.add(sura);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * Like getAdkarCategory, returns an empty ReminderSettings instead of null when no sura has
     * this id.
     */
    public ReminderSettings getSura(int suraId) {
        ReminderSettings sura = new ReminderSettings();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM quran_sura" +
                " WHERE su_id = " + suraId;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                sura.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("su_id")));
                sura.setName(cursor.getString(cursor.getColumnIndexOrThrow("su_name")));
                sura.setTransliteratedName(cursor.getString(cursor.getColumnIndexOrThrow("su_tname")));
                sura.setFrenchName(cursor.getString(cursor.getColumnIndexOrThrow("su_fname")));
                sura.setEnglishName(cursor.getString(cursor.getColumnIndexOrThrow("su_ename")));
                sura.setBismillah(cursor.getInt(cursor.getColumnIndexOrThrow("su_bismillah")));
                sura.setAyaCount(cursor.getInt(cursor.getColumnIndexOrThrow("su_aya_count")));
                sura.setRevelationOrder(cursor.getInt(cursor.getColumnIndexOrThrow("su_revelation_order")));
                sura.setFirstAyaId(cursor.getInt(cursor.getColumnIndexOrThrow("su_first_aya_id")));
            }
        } finally {
            cursor.close();
            db.close();
        }

        return sura;
    }

    /**
     * The three aya queries differ only in the table joined and the column filtered; each row maps
     * to CalculationSettings the same way, so a column change must be made in all three.
     */
    public List<CalculationSettings> getAyasByHizb(int hizb) {
        List<CalculationSettings> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Joining quran_hizb keeps only ayas whose hizb exists there; the hizb columns are fetched
        // but not read.
        String query = "SELECT * FROM quran_aya_alt" +
                " JOIN quran_hizb" +
                " ON ay_alt_hizb = hi_id" +
                " WHERE ay_alt_hizb = " + hizb;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    CalculationSettings aya = new CalculationSettings();

                    aya.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_id")));
                    aya.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_sura")));
                    aya.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_juz")));
                    aya.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_hizb")));
                    aya.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_roboa")));
                    aya.setArabicText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_content")));
                    aya.setFrenchText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_fr_content")));
                    aya.setEnglishText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_en_content")));
                    aya.setTransliteration(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tcontent")));
                    aya.setTafsir(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tafssir")));

                    list.add(aya);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    public List<CalculationSettings> getAyasByJuz(int juz) {
        List<CalculationSettings> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Same as getAyasByHizb, filtered on ay_alt_juz and joined with quran_juz.
        String query = "SELECT * FROM quran_aya_alt" +
                " JOIN quran_juz" +
                " ON ay_alt_juz = ju_id" +
                " WHERE ay_alt_juz = " + juz;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    CalculationSettings aya = new CalculationSettings();

                    aya.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_id")));
                    aya.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_sura")));
                    aya.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_juz")));
                    aya.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_hizb")));
                    aya.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_roboa")));
                    aya.setArabicText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_content")));
                    aya.setFrenchText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_fr_content")));
                    aya.setEnglishText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_en_content")));
                    aya.setTransliteration(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tcontent")));
                    aya.setTafsir(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tafssir")));

                    list.add(aya);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }

    public List<CalculationSettings> getAyasBySura(int sura) {
        List<CalculationSettings> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Same as getAyasByHizb, filtered on ay_alt_sura and joined with quran_sura; a sura id
        // that is not in the table returns an empty list.
        String query = "SELECT * FROM quran_aya_alt" +
                " JOIN quran_sura" +
                " ON ay_alt_sura = su_id" +
                " WHERE ay_alt_sura = " + sura;
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    CalculationSettings aya = new CalculationSettings();

                    aya.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_id")));
                    aya.setSura(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_sura")));
                    aya.setJuz(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_juz")));
                    aya.setHizb(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_hizb")));
                    aya.setRoboa(cursor.getInt(cursor.getColumnIndexOrThrow("ay_alt_roboa")));
                    aya.setArabicText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_content")));
                    aya.setFrenchText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_fr_content")));
                    aya.setEnglishText(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_en_content")));
                    aya.setTransliteration(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tcontent")));
                    aya.setTafsir(cursor.getString(cursor.getColumnIndexOrThrow("ay_alt_tafssir")));

                    list.add(aya);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        return list;
    }
}
