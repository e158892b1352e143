package com.cyreria.athan_salaat.model;

/**
 * A juz of the Quran.
 */
public class PrayerStatus {
    /**
     * Number defaults to 0 with no range check. Selected is false until setSelected is called.
     */
    private boolean selected;
    private int number;

    public int getNumber() {
        return number;
    }

    public void setAyaStart(int ayaStart) {
    }

    public void setName(String name) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSuraStart(int suraStart) {
    }
}
