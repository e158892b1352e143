/*
 * Mutable holder of Athan preferences: city, country, timezone, calculation method name, madhab,
 * reminder time and an enabled flag. Each setter stores its argument as given and each getter
 * returns it, with no checks or conversions, so the strings stay null and enabled stays false
 * until set.
 */
package com.cyreria.athan_salaat.model;

/**
 * Model representing Athan settings.
 */
public class AthanSettings {
    private String city;
    private String country;
    /**
     * Timezone is a free-form string, not a TimeZone object, so nothing here checks that it names
     * a real zone.
     */
    private String timezone;
    private String methodName;
    private String madhab;
    /**
     * Kept as a plain string; no time format is parsed or enforced here.
     */
    private String reminderTime;
    private boolean enabled;

    /**
     * Default constructor
     */
    public AthanSettings() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMadhab() {
        return madhab;
    }

    public void setMadhab(String madhab) {
        this.madhab = madhab;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
