/*
 * Holds a city's name and its pinyin spelling, set only through the constructor since there are no
 * setters.
 */
package com.milazo.eactivity.model;

/**
 * 城市 (from the city database, not JSON).
 */
public class City {

    private String name;
    private String pinyin;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
