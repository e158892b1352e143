package com.cyreria.athan_salaat.model;

/**
 * Model class representing the status of a prayer.
 */
public class PrayerStatus {
    /**
     * Index defaults to 0 with no range check. Active is false until setActive is called.
     */
    private boolean active;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setCount(int count) {
    }

    public void setLabel(String label) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isActive() {
        return active;
    }

    public void setLevel(int level) {
    }
}
