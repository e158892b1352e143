package com.cyreria.athan_salaat.model;

/**
 * Model class representing city information.
 */
public class CityInfo {
    /**
     * All fields stay null, and offset stays 0, until set. Setters store values as given, with no
     * validation.
     */
    private String name;
    private String region;
    private String country;
    private String timezone;
    /**
     * Whole number only, so a fractional offset cannot be held exactly. Its unit is not fixed by
     * this class.
     */
    private int offset;

    /**
     * Gets the city name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the city name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the region/state name.
     */
    public String getRegion() {
        return region;
    }

    /**
     * Sets the region/state name.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Gets the country name.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the country name.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Gets the timezone ID.
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * Sets the timezone ID.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Gets the UTC offset.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Sets the UTC offset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setId(int id) {
    }
    
}
