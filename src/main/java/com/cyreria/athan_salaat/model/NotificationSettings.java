/*
 * Holds notification choices: silent and vibrate flags, both false until set, and two sound
 * locations, adhanUri and reminderUri, kept as plain strings that start null. Setters store and
 * getters return values unchanged, with no parsing of the URIs.
 */
package com.cyreria.athan_salaat.model;

/**
 * Model representing notification settings for Athan.
 */
public class NotificationSettings {
    private boolean silent;
    private boolean vibrate;
    private String adhanUri;
    private String reminderUri;

    public String getReminderUri() {
        return reminderUri;
    }

    public void setReminderUri(String reminderUri) {
        this.reminderUri = reminderUri;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getAdhanUri() {
        return adhanUri;
    }

    public void setAdhanUri(String adhanUri) {
        this.adhanUri = adhanUri;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isSilent() {
        return silent;
    }
}
