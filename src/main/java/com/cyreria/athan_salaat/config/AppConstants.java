/*
 * Holds app-wide values as public static fields: remote JSON and search endpoints, the preferences
 * and database file names, numeric settings and sound resource names. None of them are final, so
 * any code can reassign them at run time, and every later reader sees the new value.
 */
package com.cyreria.athan_salaat.config;

public class AppConstants {

    public static String nearbyUrl = "https://content.example/apps/json/vendor/nearby.json";
    public static String placesSearchUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    public static String foursquareSearchUrl = "https://api.foursquare.com/v2/venues/search/";
    public static String quranUrl = "https://content.example/apps/json/quran.json";

    public static int nearbyRadius = 2000;
    public static String prefsName = "athannow";

    /**
     * QuranDatabaseHelper uses this one name for the SQLite file, for the asset it copies from,
     * and for the existence check, so all three must match.
     */
    public static String databaseName = "db_dac_xxx1_latest.db";

    public static int prayerMethod = 2;
    public static int minuteLimit = 59;

    public static int athanBeforeMinutes = -15;
    public static int jomoaBeforeMinutes = -90;

    public static String athanSaadSound = "athan_saad_alghamdi";
    public static String athanFajrSound = "athan_fajr_mchari_laafassi";
    public static String takbirSound = "athan_takbir";

    /**
     * Each prayer has its own offset; only chorouq (-3) and dohr (+5) are nonzero.
     */
    public static int fajrOffsetMaroc = 0;

    public static int chorouqOffsetMaroc = -3;
    public static int dohrOffsetMaroc = 5;

    public static int asrOffsetMaroc = 0;
    public static int maghribOffsetMaroc = 0;
    public static int ishaOffsetMaroc = 0;
}
