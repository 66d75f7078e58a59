package com.milazo.eactivity.model;

/**
 * 城市 (from the city database, not JSON).
 */
public class City {

    private String name;
    private String pinyi;

    public City(String name, String pinyi) {
        this.name = name;
        this.pinyi = pinyi;
    }

    public String getName() {
        return name;
    }

    public String getPinyi() {
        return pinyi;
    }
}
