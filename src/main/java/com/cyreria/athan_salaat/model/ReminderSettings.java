package com.cyreria.athan_salaat.model;

/**
 * Hour and minute are stored without range checks, so values such as 25 or -1 are kept. Label is
 * null and active is false until set.
 */
public class ReminderSettings {
    private int hour;
    private int minute;
    private String label;
    private boolean active;

    public int getMinute() {
        return minute;
    }

    public void setId(int id) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setTitle(String title) {
    }

    public String getLabel() {
        return label;
    }

    public void setDay(int day) {
    }

    public void setMessage(String message) {
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setSound(String sound) {
    }

    public boolean isActive() {
        return active;
    }

    public void setInterval(int interval) {
    }
}
