/*
 * Loads the province-to-city table once, in the constructor, into an insertion-ordered map, so
 * getProvinces lists provinces in file order. A missing or unreadable file is caught and printed,
 * which leaves the map empty or only partly filled. Both getters return new lists, so callers may
 * change them without touching the map.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * 省市数据, read from assets/provinces.txt: one province a line, "省:市,市,...".
 */
public class ProvinceCityData {

    private static final String FILE_NAME = "provinces.txt";

    private LinkedHashMap<String, ArrayList<String>> provinceCities = new LinkedHashMap<String, ArrayList<String>>();

    public ProvinceCityData(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_NAME), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split(":");
                    // Lines without exactly one colon are skipped. "A:b,c" maps A to [b, c], and a
                    // repeated province replaces the cities from the earlier line.
                    if (parts.length == 2) {
                        provinceCities.put(parts[0], new ArrayList<String>(Arrays.asList(parts[1].split(","))));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有省份
     */
    public ArrayList<String> getProvinces() {
        return new ArrayList<String>(provinceCities.keySet());
    }

    /**
     * 省份下的城市
     */
    public ArrayList<String> getCities(String province) {
        // The province must be a key from getProvinces; the map holds no list to copy for any
        // other name.
        return new ArrayList<String>(provinceCities.get(province));
    }
}
