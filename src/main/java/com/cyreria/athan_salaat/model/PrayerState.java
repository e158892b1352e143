package com.cyreria.athan_salaat.model;

/**
 * Model representing the state of a prayer.
 */
public class PrayerState {
    /**
     * Index defaults to 0 and is not range-checked. Active defaults to false.
     */
    private int index;
    private boolean active;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
