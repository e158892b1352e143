package com.cyreria.athan_salaat.model;

/**
 * A hizb of the Quran.
 */
public class PrayerState {
    /**
     * Number defaults to 0 and is not range-checked. Selected defaults to false.
     */
    private int number;
    private boolean selected;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setName(String name) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
