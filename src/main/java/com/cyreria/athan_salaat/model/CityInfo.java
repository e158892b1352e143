package com.cyreria.athan_salaat.model;

/**
 * An adkar category.
 */
public class CityInfo {
    /**
     * All fields stay null, and id stays 0, until set. Setters store values as given, with no
     * validation.
     */
    private String title;
    private String image;
    private String englishTitle;
    private String frenchTitle;
    /**
     * The category's id, which its adkar give as their category.
     */
    private int id;

    /**
     * Gets the Arabic title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the Arabic title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the image name.
     */
    public String getImage() {
        return image;
    }

    /**
     * Sets the image name.
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Gets the English title.
     */
    public String getEnglishTitle() {
        return englishTitle;
    }

    /**
     * Sets the English title.
     */
    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }

    /**
     * Gets the French title.
     */
    public String getFrenchTitle() {
        return frenchTitle;
    }

    /**
     * Sets the French title.
     */
    public void setFrenchTitle(String frenchTitle) {
        this.frenchTitle = frenchTitle;
    }

    /**
     * Gets the id.
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
    }
    
}
