/*
 * Wraps one private SharedPreferences file with typed getters and setters for the app's saved
 * settings: language and theme, location, prayer-time calculation choices, per-prayer add-to
 * values, athan sounds and notification flags, Quran reading and bookmark positions, and a few
 * counters. Each getter reads its key and returns a fixed default when the key has never been
 * written. Each setter puts one value through the single shared editor and commits it at once, so
 * any later getter sees it, including one on another instance of this class. A getter and its
 * setter are tied only by their key string, so the string must be spelled the same on both sides.
 */
package com.cyreria.athan_salaat.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyreria.athan_salaat.config.AppConstants;

public class AppPreferences {

    private SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused by every setter. Each setter commits
     * right after its single put, so no change waits on another call.
     */
    private SharedPreferences.Editor editor;

    /**
     * Lint flags edit() when no commit or apply follows it. The suppression is needed because the
     * commit happens later, inside each setter.
     */
    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context) {
        // The file name and MODE_PRIVATE fix which store is used. Renaming it would make every
        // getter fall back to its default, since earlier values stay in the old file.
        this.prefs = context.getSharedPreferences("com.cyreria.athan_salaat", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public int getNotificationMaghrib() {
        // Defaults to 1, as do the Fajr, Dohr, Asr and Isha notification getters. Chorouq defaults
        // to 0, so on a fresh install it reads differently from the other five.
        return prefs.getInt("NOTIFICATION_MAGHRIB", 1);
    }

    /**
     * Sura and aya both default to 1 rather than 0, so a reader with no saved position gets sura
     * 1, aya 1.
     */
    public int getQuranTextLastAya() {
        return prefs.getInt("TAG_QURAN_TEXT_LAST_AYA", 1);
    }

    public int getQuranBookmarkFilter() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_FILTER", 0);
    }

    /**
     * Hizb and juz default to 1, while the bookmark filter and position default to 0.
     */
    public int getQuranBookmarkHizb() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_HIZB", 1);
    }

    public boolean isQuranBookmarkLarge() {
        return prefs.getBoolean("TAG_QURAN_BOOKMARK_IS_LARGE", false);
    }

    public int getQuranBookmarkJuz() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_JUZ", 1);
    }

    public int getQuranBookmarkPosition() {
        return prefs.getInt("TAG_QURAN_BOOKMARK_POSITION", 0);
    }

    public int getQuranTextLastSura() {
        return prefs.getInt("TAG_QURAN_TEXT_LAST_SURA", 1);
    }

    public String getSelectedLanguage() {
        return prefs.getString("TAG_SELECTED_LANGUAGE", "en");
    }

    public String getSelectedTheme() {
        return prefs.getString("TAG_SELECTED_THEME", "theme_dark");
    }

    /**
     * Defaults to 1, not 0, so a counter read here on a fresh install starts at 1.
     */
    public int getTotalItemClickInMain() {
        return prefs.getInt("TAG_TOTAL_ITEM_CLICK_IN_MAIN", 1);
    }

    public int getCalculJuristicPrayerTimes() {
        return prefs.getInt("TYPE_CALCUL_JURISTIC_PRAYER_TIMES", 0);
    }

    public int getCalculPrayerTimes() {
        // Defaults to 3, while the juristic choice beside it defaults to 0. Both are stored as
        // plain ints, and nothing here checks their range.
        return prefs.getInt("TYPE_CALCUL_PRAYER_TIMES", 3);
    }

    public boolean isUseAthanBeforeXMinutes() {
        return prefs.getBoolean("TAG_USE_ATHAN_BEFORE_X_MINUTES", false);
    }

    public boolean isUseAthanJomoaBeforeXMinutes() {
        // Defaults to true, while the general before-X-minutes flag defaults to false.
        return prefs.getBoolean("TAG_USE_ATHAN_JOMOA_BEFORE_X_MINUTES", true);
    }

    public boolean isUseAthanSoundForce() {
        return prefs.getBoolean("TAG_USE_ATHAN_SOUND_FORCE", false);
    }

    public boolean isUseNumberFormatArabic() {
        return prefs.getBoolean("TAG_USE_NUMBER_FORMAT_ARABIC", false);
    }

    public boolean isUseShakeToStopAthan() {
        // The key string is used as it stands. setUseShakeToStopAthan writes the same string, so a
        // change must be made in both places or the setting reads back as its default, true.
        return prefs.getBoolean("TAG_USE_SHAKE_DECTORE_TO_STOP_ATHAN", true);
    }

    public boolean isUseAthan() {
        return prefs.getBoolean("TAG_USE_ATHAN", true);
    }

    /**
     * The add-to values for every prayer default to 0 and accept any int, including negatives.
     * Nothing here clamps them.
     */
    public int getAddToAsr() {
        return prefs.getInt("TAG_ADD_TO_ASR", 0);
    }

    /**
     * Stored as a float, so a double coordinate converted by the caller keeps only about seven
     * significant digits.
     */
    public void setLocationLatitude(float value) {
        editor.putFloat("TAG_LOCATION_LATITUDE", value);
        // commit writes to disk synchronously before returning, so each setter blocks the calling
        // thread. Its boolean result is not passed back to the caller.
        editor.commit();
    }

    public void setTotalItemClickInMain(int value) {
        editor.putInt("TAG_TOTAL_ITEM_CLICK_IN_MAIN", value);
        editor.commit();
    }

    /**
     * Stored as a long; getLastPrayerTime returns 0 when nothing was saved, so a stored 0 and an
     * unset key read the same.
     */
    public void setLastPrayerTime(long value) {
        editor.putLong("TAG_LAST_PRAYER_TIME", value);
        editor.commit();
    }

    public void setAthanAsr(String value) {
        editor.putString("TAG_ATHAN_ASR", value);
        editor.commit();
    }

    public void setQuranBookmarkLarge(boolean value) {
        editor.putBoolean("TAG_QURAN_BOOKMARK_IS_LARGE", value);
        editor.commit();
    }

    public int getAddToChorouq() {
        return prefs.getInt("TAG_ADD_TO_CHOROUQ", 0);
    }

    public void setLocationLongitude(float value) {
        editor.putFloat("TAG_LOCATION_LONGITUDE", value);
        editor.commit();
    }

    public void setAddToAsr(int value) {
        editor.putInt("TAG_ADD_TO_ASR", value);
        editor.commit();
    }

    public void setAthanChorouq(String value) {
        editor.putString("TAG_ATHAN_CHOROUQ", value);
        editor.commit();
    }

    public void setUseAthan(boolean value) {
        editor.putBoolean("TAG_USE_ATHAN", value);
        editor.commit();
    }

    public int getAddToDohr() {
        return prefs.getInt("TAG_ADD_TO_DOHR", 0);
    }

    public void setAddToChorouq(int value) {
        editor.putInt("TAG_ADD_TO_CHOROUQ", value);
        editor.commit();
    }

    public void setAthanDohr(String value) {
        editor.putString("TAG_ATHAN_DOHR", value);
        editor.commit();
    }

    public void setUseAthanBeforeXMinutes(boolean value) {
        editor.putBoolean("TAG_USE_ATHAN_BEFORE_X_MINUTES", value);
        editor.commit();
    }

    public int getAddToFajr() {
        return prefs.getInt("TAG_ADD_TO_FAJR", 0);
    }

    public void setAddToDohr(int value) {
        editor.putInt("TAG_ADD_TO_DOHR", value);
        editor.commit();
    }

    public void setAthanFajr(String value) {
        editor.putString("TAG_ATHAN_FAJR", value);
        editor.commit();
    }

    public void setUseAthanJomoaBeforeXMinutes(boolean value) {
        editor.putBoolean("TAG_USE_ATHAN_JOMOA_BEFORE_X_MINUTES", value);
        editor.commit();
    }

    public int getAddToIshaa() {
        return prefs.getInt("TAG_ADD_TO_ISHAA", 0);
    }

    public void setAddToFajr(int value) {
        editor.putInt("TAG_ADD_TO_FAJR", value);
        editor.commit();
    }

    public void setAthanIsha(String value) {
        editor.putString("TAG_ATHAN_ISHA", value);
        editor.commit();
    }

    public void setUseAthanSoundForce(boolean value) {
        editor.putBoolean("TAG_USE_ATHAN_SOUND_FORCE", value);
        editor.commit();
    }

    public int getAddToMaghrib() {
        return prefs.getInt("TAG_ADD_TO_MAGHRIB", 0);
    }

    public void setAddToIshaa(int value) {
        editor.putInt("TAG_ADD_TO_ISHAA", value);
        editor.commit();
    }

    public void setAthanMaghrib(String value) {
        editor.putString("TAG_ATHAN_MAGHRIB", value);
        editor.commit();
    }

    public void setUseNumberFormatArabic(boolean value) {
        editor.putBoolean("TAG_USE_NUMBER_FORMAT_ARABIC", value);
        editor.commit();
    }

    public int getAdjustHijri() {
        return prefs.getInt("TAG_ADJUST_HIJRI", 0);
    }

    public void setAddToMaghrib(int value) {
        editor.putInt("TAG_ADD_TO_MAGHRIB", value);
        editor.commit();
    }

    public void setLocationCountry(String value) {
        editor.putString("TAG_LOCATION_COUNTRY", value);
        editor.commit();
    }

    public void setUseShakeToStopAthan(boolean value) {
        editor.putBoolean("TAG_USE_SHAKE_DECTORE_TO_STOP_ATHAN", value);
        editor.commit();
    }

    public String getAthanAsr() {
        // Asr, Dohr, Maghrib and Isha share the athanSaadSound default, Fajr uses athanFajrSound
        // and Chorouq uses takbirSound. All three values come from AppConstants.
        return prefs.getString("TAG_ATHAN_ASR", AppConstants.athanSaadSound);
    }

    public void setAdjustHijri(int value) {
        editor.putInt("TAG_ADJUST_HIJRI", value);
        editor.commit();
    }

    public void setLocationCity(String value) {
        editor.putString("TAG_LOCATION_CITY", value);
        editor.commit();
    }

    public String getAthanChorouq() {
        return prefs.getString("TAG_ATHAN_CHOROUQ", AppConstants.takbirSound);
    }

    public void setLastAudio(int value) {
        editor.putInt("TAG_LAST_AUDIO", value);
        editor.commit();
    }

    public void setSelectedLanguage(String value) {
        editor.putString("TAG_SELECTED_LANGUAGE", value);
        editor.commit();
    }

    public String getAthanDohr() {
        return prefs.getString("TAG_ATHAN_DOHR", AppConstants.athanSaadSound);
    }

    public void setLastQurqn(int value) {
        editor.putInt("TAG_LAST_QURQN", value);
        editor.commit();
    }

    public void setSelectedTheme(String value) {
        editor.putString("TAG_SELECTED_THEME", value);
        editor.commit();
    }

    public String getAthanFajr() {
        return prefs.getString("TAG_ATHAN_FAJR", AppConstants.athanFajrSound);
    }

    public void setLaunchApp(int value) {
        editor.putInt("TAG_LAUNCH_APP", value);
        editor.commit();
    }

    public String getAthanIsha() {
        return prefs.getString("TAG_ATHAN_ISHA", AppConstants.athanSaadSound);
    }

    public void setNotificationAsr(int value) {
        editor.putInt("NOTIFICATION_ASR", value);
        editor.commit();
    }

    public String getAthanMaghrib() {
        return prefs.getString("TAG_ATHAN_MAGHRIB", AppConstants.athanSaadSound);
    }

    public void setNotificationChorouq(int value) {
        editor.putInt("NOTIFICATION_CHOROUQ", value);
        editor.commit();
    }

    public int getLastAudio() {
        return prefs.getInt("TAG_LAST_AUDIO", 0);
    }

    public void setNotificationDohr(int value) {
        editor.putInt("NOTIFICATION_DOHR", value);
        editor.commit();
    }

    public long getLastPrayerTime() {
        return prefs.getLong("TAG_LAST_PRAYER_TIME", 0);
    }

    public void setNotificationFajr(int value) {
        editor.putInt("NOTIFICATION_FAJR", value);
        editor.commit();
    }

    public int getLastQurqn() {
        return prefs.getInt("TAG_LAST_QURQN", 0);
    }

    public void setNotificationIsha(int value) {
        editor.putInt("NOTIFICATION_ISHA", value);
        editor.commit();
    }

    public float getLocationLatitude() {
        // Latitude and longitude default to 0. A location that was never set reads as 0, 0 and
        // can't be told apart from a stored 0, 0.
        return prefs.getFloat("TAG_LOCATION_LATITUDE", 0);
    }

    public void setNotificationMaghrib(int value) {
        editor.putInt("NOTIFICATION_MAGHRIB", value);
        editor.commit();
    }

    public int getLaunchApp() {
        return prefs.getInt("TAG_LAUNCH_APP", 0);
    }

    public void setQuranTextLastAya(int value) {
        editor.putInt("TAG_QURAN_TEXT_LAST_AYA", value);
        editor.commit();
    }

    public String getLocationCountry() {
        // Country and city default to the empty string, not null. On Android, putting a null
        // string removes the key, so this getter falls back to the empty default.
        return prefs.getString("TAG_LOCATION_COUNTRY", "");
    }

    public void setQuranBookmarkFilter(int value) {
        editor.putInt("TAG_QURAN_BOOKMARK_FILTER", value);
        editor.commit();
    }

    public String getLocationCity() {
        return prefs.getString("TAG_LOCATION_CITY", "");
    }

    public void setQuranBookmarkHizb(int value) {
        editor.putInt("TAG_QURAN_BOOKMARK_HIZB", value);
        editor.commit();
    }

    public float getLocationLongitude() {
        return prefs.getFloat("TAG_LOCATION_LONGITUDE", 0);
    }

    public void setQuranBookmarkJuz(int value) {
        editor.putInt("TAG_QURAN_BOOKMARK_JUZ", value);
        editor.commit();
    }

    public int getNotificationAsr() {
        return prefs.getInt("NOTIFICATION_ASR", 1);
    }

    public void setQuranBookmarkPosition(int value) {
        editor.putInt("TAG_QURAN_BOOKMARK_POSITION", value);
        editor.commit();
    }

    public int getNotificationChorouq() {
        return prefs.getInt("NOTIFICATION_CHOROUQ", 0);
    }

    public void setQuranTextLastSura(int value) {
        editor.putInt("TAG_QURAN_TEXT_LAST_SURA", value);
        editor.commit();
    }

    public int getNotificationDohr() {
        return prefs.getInt("NOTIFICATION_DOHR", 1);
    }

    /**
     * The juristic and calculation setters store whatever int they are given, with no check
     * against the choices a caller expects.
     */
    public void setCalculJuristicPrayerTimes(int value) {
        editor.putInt("TYPE_CALCUL_JURISTIC_PRAYER_TIMES", value);
        editor.commit();
    }

    public int getNotificationFajr() {
        return prefs.getInt("NOTIFICATION_FAJR", 1);
    }

    public void setCalculPrayerTimes(int value) {
        editor.putInt("TYPE_CALCUL_PRAYER_TIMES", value);
        editor.commit();
    }

    public int getNotificationIsha() {
        return prefs.getInt("NOTIFICATION_ISHA", 1);
    }
}
