package com.cyreria.athan_salaat.model;

/**
 * Model representing prayer times for a specific day.
 */
public class PrayerTimesData {
    /**
     * Each time is held as the text the caller passes in. No format is checked here, and a time
     * stays null until its setter is called.
     */
    private String fajr;
    private String sunrise;
    private String dhuhr;
    private String asr;
    private String maghrib;
    private String isha;
    private String imsak;
    private String midnight;
    private String qiyam;
    /**
     * Method and latitude rule are plain int codes, stored without a range check. Both stay 0
     * until set.
     */
    private int calcMethod;
    private int latitudeRule;

    /**
     * Leaves every field at its default: null for times and 0 for the two codes.
     */
    public PrayerTimesData() {
    }

    /**
     * Getters
     */
    public String getAsr() {
        return asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getIsha() {
        return isha;
    }

    public int getLatitudeRule() {
        return latitudeRule;
    }

    public int getCalcMethod() {
        return calcMethod;
    }

    public String getImsak() {
        return imsak;
    }

    public String getMidnight() {
        return midnight;
    }

    public String getQiyam() {
        return qiyam;
    }

    public String getFajr() {
        return fajr;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    /**
     * Setters
     */
    public void setDay(int day) {
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setDhuhr(String dhuhr) {
        this.dhuhr = dhuhr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }

    public void setLatitudeRule(int latitudeRule) {
        this.latitudeRule = latitudeRule;
    }

    public void setImsak(String imsak) {
        this.imsak = imsak;
    }

    public void setMidnight(String midnight) {
        this.midnight = midnight;
    }

    public void setQiyam(String qiyam) {
        this.qiyam = qiyam;
    }
}
