package com.galrotor.manager.tools.helper;

import org.apache.commons.json.JSONObject;

/**
 * Null-safe reads from JSON objects.
 */
public class JSONHelper {

    /**
     * @return the value under key as a string, or defaultValue when the object is null, has no
     *         such key or holds null there
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.containsKey(key)) {
            return defaultValue;
        }
        Object value = json.get(key);
        return value == null ? defaultValue : value.toString();
    }
}
