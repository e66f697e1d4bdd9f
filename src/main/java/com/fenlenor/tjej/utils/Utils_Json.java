/*
 * Null-tolerant readers for org.json objects. They return an empty string or empty array instead
 * of throwing when the object is null or the key is missing or holds the wrong kind of value.
 */
package com.fenlenor.tjej.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */

public class Utils_Json {
    //判断是否有此内容（空字符串）
    public static String getStrVal(JSONObject object, String key) {
        if (object != null) {
            try {
                String val = object.getString(key);
                // A value that reads as the text "null" becomes an empty string; getStrValNull
                // below returns it unchanged.
                if (val.equals("null")) {
                    val = "";
                }
                return val;
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    //判断是否有此内容（空字符串）
    //不进行空格的紧缩
    public static String getStrValNull(JSONObject object, String key) {
        if (object != null) {
            try {
                String val = object.getString(key);
                return val;
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    //判断是否为空
    public static JSONArray getJSONArrayVal(JSONObject object, String key) {
        if (object != null) {
            try {
                return object.getJSONArray(key);
            } catch (JSONException e) {
                // An empty array lets callers loop over the result without a null check.
                return new JSONArray();
            }
        }
        return new JSONArray();
    }
}
