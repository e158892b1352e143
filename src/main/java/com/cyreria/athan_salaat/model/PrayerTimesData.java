package com.cyreria.athan_salaat.model;

/**
 * A dhikr of an adkar category.
 */
public class PrayerTimesData {
    /**
     * Each text is held as the caller passes it in. Nothing is checked here, and a text stays
     * null until its setter is called.
     */
    private String topic;
    private String englishTopic;
    private String frenchTopic;
    private String content;
    private String englishContent;
    private String frenchContent;
    private String note;
    private String englishNote;
    private String frenchNote;
    /**
     * Id and counter are stored without a range check. Both stay 0 until set.
     */
    private int id;
    private int counter;

    /**
     * Leaves every field at its default: null for texts and 0 for id and counter.
     */
    public PrayerTimesData() {
    }

    /**
     * Getters
     */
    public String getContent() {
        return content;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public String getFrenchContent() {
        return frenchContent;
    }

    public int getCounter() {
        return counter;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getEnglishNote() {
        return englishNote;
    }

    public String getFrenchNote() {
        return frenchNote;
    }

    public String getTopic() {
        return topic;
    }

    public String getEnglishTopic() {
        return englishTopic;
    }

    public String getFrenchTopic() {
        return frenchTopic;
    }

    /**
     * Setters
     */
    public void setCategory(int category) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setEnglishTopic(String englishTopic) {
        this.englishTopic = englishTopic;
    }

    public void setFrenchTopic(String frenchTopic) {
        this.frenchTopic = frenchTopic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public void setFrenchContent(String frenchContent) {
        this.frenchContent = frenchContent;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEnglishNote(String englishNote) {
        this.englishNote = englishNote;
    }

    public void setFrenchNote(String frenchNote) {
        this.frenchNote = frenchNote;
    }
}
