package com.milazo.eactivity.ui;

/**
 * Holds the city chosen in SelectCityActivity.
 */
public class HomeActivity {

    public static String currentCity = "";
}
