/*
 * Holds a sura's number, bismillah value, name and a selection flag, each written and read through
 * its own setter and getter; setSelected and isSelected only store and report that flag.
 */
package com.cyreria.athan_salaat.model;

/**
 * A sura of the Quran. Number and bismillah are stored without range checks. Name is null and
 * selected is false until set.
 */
public class ReminderSettings {
    private int number;
    /**
     * Bismillah is an int, not a boolean, so any value the caller passes is kept, not only 0 or 1.
     */
    private int bismillah;
    private String name;
    private boolean selected;

    public int getBismillah() {
        return bismillah;
    }

    public void setFirstAyaId(int firstAyaId) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getNumber() {
        return number;
    }

    public void setBismillah(int bismillah) {
        this.bismillah = bismillah;
    }

    public void setTransliteratedName(String transliteratedName) {
    }

    public String getName() {
        return name;
    }

    public void setRevelationOrder(int revelationOrder) {
    }

    public void setFrenchName(String frenchName) {
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setEnglishName(String englishName) {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAyaCount(int ayaCount) {
    }
}
