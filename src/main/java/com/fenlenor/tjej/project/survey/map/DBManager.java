/*
 * Opens the asset CSV file, turns each usable line into a City, and then sorts the result by
 * pinyin. The sort keeps cities with the same lowercase first letter next to each other, so the
 * list and its section decorations can treat each letter as one block.
 */
package com.fenlenor.tjej.project.survey.map;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市数据: reads the bundled city list (assets/cities.csv, lines "name,province,pinyin") and
 * returns it sorted by pinyin, so each index letter is one block.
 */
public class DBManager {

    private static final String CITY_FILE = "cities.csv";

    private Context mContext;

    public DBManager(Context context) {
        this.mContext = context;
    }

    public List<City> getAllCities() {
        List<City> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(CITY_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                // Lines with fewer than three comma-separated fields are skipped, and any fields
                // after the third are ignored.
                if (fields.length < 3) continue;
                // The code argument is always the empty string here; only name, province and
                // pinyin come from the file.
                result.add(new City(fields[0].trim(), fields[1].trim(), fields[2].trim(), ""));
            }
        } catch (IOException e) {
            // A read failure is only printed. Cities read before the failure are still sorted and
            // returned, and a file that cannot be opened gives an empty list.
            e.printStackTrace();
        }
        // Uses plain String.compareTo on pinyin, e.g. "beijing" before "changsha".
        Collections.sort(result, (a, b) -> a.getPinyin().compareTo(b.getPinyin()));
        return result;
    }
}
