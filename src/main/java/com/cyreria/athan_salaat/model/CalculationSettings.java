package com.cyreria.athan_salaat.model;

/**
 * Model representing calculation settings for the application.
 */
public class CalculationSettings {
    /**
     * The adjustment values default to 0, meaning no change, and accept any int, including
     * negatives. Their unit is not fixed by this class.
     */
    private int fajrAdjust;
    private int dhuhrAdjust;
    private int asrAdjust;
    /**
     * Kept apart from the three prayer adjustments, so changing it leaves those untouched.
     */
    private int hijriAdjust;
    /**
     * Text fields default to null and are stored as given, with no trimming or checks.
     */
    private String mosqueName;
    private String source;
    private String reminderName;
    private String adhanName;
    private String note;

    public String getAdhanName() {
        return adhanName;
    }

    public void setAsrAdjust(int asrAdjust) {
        this.asrAdjust = asrAdjust;
    }

    public void setAdhanName(String adhanName) {
        this.adhanName = adhanName;
    }

    public String getMosqueName() {
        return mosqueName;
    }

    public void setHijriAdjust(int hijriAdjust) {
        this.hijriAdjust = hijriAdjust;
    }

    public void setMosqueName(String mosqueName) {
        this.mosqueName = mosqueName;
    }

    public String getNote() {
        return note;
    }

    public void setDhuhrAdjust(int dhuhrAdjust) {
        this.dhuhrAdjust = dhuhrAdjust;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getAsrAdjust() {
        return asrAdjust;
    }

    public void setId(int id) {
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getHijriAdjust() {
        return hijriAdjust;
    }

    public void setFajrAdjust(int fajrAdjust) {
        this.fajrAdjust = fajrAdjust;
    }

    public void setReminderName(String reminderName) {
        this.reminderName = reminderName;
    }

    public int getDhuhrAdjust() {
        return dhuhrAdjust;
    }

    public int getFajrAdjust() {
        return fajrAdjust;
    }

    public String getSource() {
        return source;
    }

    public String getReminderName() {
        return reminderName;
    }
}
