/*
 * Holds one aya's position and texts: its sura, juz and hizb, its number within the sura, and its
 * Arabic, English and French texts plus transliteration and tafsir. Each value is stored and
 * returned unchanged by a matching setter and getter, and the strings are null until set.
 */
package com.cyreria.athan_salaat.model;

/**
 * An aya of the Quran.
 */
public class CalculationSettings {
    /**
     * The sura, juz and hizb that hold the aya default to 0 and accept any int, including
     * negatives.
     */
    private int sura;
    private int juz;
    private int hizb;
    /**
     * The aya's number in its sura, kept apart from the three above.
     */
    private int number;
    /**
     * Each text field is independent, so setting one language leaves the others as they were, or
     * null if never set.
     */
    private String englishText;
    private String tafsir;
    private String transliteration;
    private String arabicText;
    private String frenchText;

    public String getArabicText() {
        return arabicText;
    }

    public void setHizb(int hizb) {
        this.hizb = hizb;
    }

    public void setArabicText(String arabicText) {
        this.arabicText = arabicText;
    }

    public String getEnglishText() {
        return englishText;
    }

    /**
     * Stored without a range check, so 0 or a negative number is kept as given.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setEnglishText(String englishText) {
        this.englishText = englishText;
    }

    public String getFrenchText() {
        return frenchText;
    }

    public void setJuz(int juz) {
        this.juz = juz;
    }

    public void setFrenchText(String frenchText) {
        this.frenchText = frenchText;
    }

    public int getHizb() {
        return hizb;
    }

    public void setRoboa(int roboa) {
    }

    public void setTafsir(String tafsir) {
        this.tafsir = tafsir;
    }

    public int getNumber() {
        return number;
    }

    public void setSura(int sura) {
        this.sura = sura;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    public int getJuz() {
        return juz;
    }

    public int getSura() {
        return sura;
    }

    public String getTafsir() {
        return tafsir;
    }

    public String getTransliteration() {
        return transliteration;
    }
}
