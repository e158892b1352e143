/*
 * Mutable set of prayer preferences: calculation method, madhab, location, language, unit and time
 * format as strings, an hour offset, three enabled flags for athan, vibrate and silent, the adhan
 * and reminder file names, and a last-update stamp. Each setter assigns its field and each getter
 * reads it back, so nothing is validated, converted or cross-checked; flags start false, numbers 0
 * and strings null.
 */
package com.cyreria.athan_salaat.model;

/**
 * Model representing prayer settings for the application.
 */
public class PrayerSettings {
    private String method;
    private String madhab;
    /**
     * Location is a single string; no latitude or longitude is split out of it here.
     */
    private String location;
    private String language;
    private String unit;
    private String timeFormat;
    /**
     * Any int is accepted, negative included; no bounds are enforced.
     */
    private int hourOffset;
    private boolean athanEnabled;
    private boolean vibrateEnabled;
    /**
     * The athan, vibrate and silent flags are independent; nothing stops silent and vibrate both
     * being true.
     */
    private boolean silentEnabled;
    private String adhanFile;
    private String reminderFile;
    /**
     * A long that stays 0 until setLastUpdate is called; its unit is whatever the caller stores.
     */
    private long lastUpdate;

    public String getMethod() {
        return method;
    }

    public void setHourOffset(int hourOffset) {
        this.hourOffset = hourOffset;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setAthanEnabled(boolean athanEnabled) {
        this.athanEnabled = athanEnabled;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setMadhab(String madhab) {
        this.madhab = madhab;
    }

    public void setSilentEnabled(boolean silentEnabled) {
        this.silentEnabled = silentEnabled;
    }

    public String getMadhab() {
        return madhab;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setAdhanFile(String adhanFile) {
        this.adhanFile = adhanFile;
    }

    public String getAdhanFile() {
        return adhanFile;
    }

    public void setReminderFile(String reminderFile) {
        this.reminderFile = reminderFile;
    }

    public String getReminderFile() {
        return reminderFile;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getHourOffset() {
        return hourOffset;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public boolean isAthanEnabled() {
        return athanEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isSilentEnabled() {
        return silentEnabled;
    }
}
