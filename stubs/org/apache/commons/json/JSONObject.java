/*
 * Stand-in for org.apache.commons.json.JSONObject (a JSON library no package registry serves):
 * a map of names to JSON values (String, Number, Boolean, null, JSONObject, JSONArray); reading and writing
 * JSON text is handed on to Jackson.
 */
package org.apache.commons.json;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A map of names to values in which the Map constructor, put and putAll pass values through wrap,
 * so maps, collections and arrays are stored as JSONObject or JSONArray. The typed getters throw
 * JSONException for a missing name and turn strings into numbers or booleans through toLong,
 * toNumber and toBoolean. Only put with an Object value checks for a null name; the boolean, int
 * and long forms store directly.
 */
public class JSONObject extends HashMap implements JSONArtifact {

  private static final long serialVersionUID = 1L;

  public JSONObject() {
    super();
  }

  public JSONObject(String text) throws JSONException {
    super();
    Object value = JSON.toValue(JSON.readTree(text));
    if (!(value instanceof JSONObject)) {
      throw new JSONException("The JSON text is not an object");
    }
    super.putAll((JSONObject) value);
  }

  public JSONObject(Map map) {
    super();
    for (Object o : map.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      super.put(String.valueOf(e.getKey()), wrap(e.getValue()));
    }
  }

  /** Stores a value read from JSON text. */
  void putValue(String key, Object value) {
    super.put(key, value);
  }

  /** Values that are plain maps or collections are stored as JSONObject / JSONArray. */
  static Object wrap(Object value) {
    if (value instanceof JSONArtifact || value == null) {
      return value;
    }
    if (value instanceof Map) {
      return new JSONObject((Map) value);
    }
    if (value instanceof Collection) {
      return new JSONArray((Collection) value);
    }
    if (value.getClass().isArray() && !(value instanceof char[])) {
      JSONArray arr = new JSONArray();
      int len = java.lang.reflect.Array.getLength(value);
      for (int i = 0; i < len; i++) {
        arr.add(java.lang.reflect.Array.get(value, i));
      }
      return arr;
    }
    if (value instanceof Character || value instanceof char[]) {
      return String.valueOf(value instanceof char[] ? new String((char[]) value) : value);
    }
    return value;
  }

  /**
   * Stores a value under a name; maps, collections and arrays are stored as JSONObject / JSONArray.
   *
   * @throws JSONException if the name is null.
   */
  public Object put(String key, Object value) throws JSONException {
    if (key == null) {
      throw new JSONException("key must not be null");
    }
    return super.put(key, wrap(value));
  }

  public JSONObject put(String key, boolean value) throws JSONException {
    super.put(key, Boolean.valueOf(value));
    return this;
  }

  public JSONObject put(String key, int value) throws JSONException {
    super.put(key, Integer.valueOf(value));
    return this;
  }

  public JSONObject put(String key, long value) throws JSONException {
    super.put(key, Long.valueOf(value));
    return this;
  }

  @Override
  public void putAll(Map map) {
    for (Object o : map.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      super.put(String.valueOf(e.getKey()), wrap(e.getValue()));
    }
  }

  public boolean has(String key) {
    return containsKey(key);
  }

  public int length() {
    return size();
  }

  private Object require(String key) throws JSONException {
    if (!containsKey(key)) {
      throw new JSONException("JSONObject[" + key + "] not found.");
    }
    return get(key);
  }

  public String getString(String key) throws JSONException {
    Object v = require(key);
    return v == null ? null : v.toString();
  }

  static Number toNumber(String what, Object v) throws JSONException {
    if (v instanceof Number) {
      return (Number) v;
    }
    if (v instanceof String) {
      try {
        return Double.valueOf(((String) v).trim());
      } catch (NumberFormatException e) {
        // reported below
      }
    }
    throw new JSONException(what + " is not a number.");
  }

  static boolean toBoolean(String what, Object v) throws JSONException {
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue();
    }
    if ("true".equalsIgnoreCase(String.valueOf(v))) {
      return true;
    }
    if ("false".equalsIgnoreCase(String.valueOf(v))) {
      return false;
    }
    throw new JSONException(what + " is not a Boolean.");
  }

  static long toLong(String what, Object v) throws JSONException {
    if (v instanceof String) {
      try {
        return Long.parseLong(((String) v).trim());
      } catch (NumberFormatException e) {
        // may still be a decimal number
      }
    }
    return toNumber(what, v).longValue();
  }

  public int getInt(String key) throws JSONException {
    return (int) toLong("JSONObject[" + key + "]", require(key));
  }

  public long getLong(String key) throws JSONException {
    return toLong("JSONObject[" + key + "]", require(key));
  }

  public boolean getBoolean(String key) throws JSONException {
    return toBoolean("JSONObject[" + key + "]", require(key));
  }

  public JSONObject getJSONObject(String key) throws JSONException {
    Object v = require(key);
    if (v instanceof JSONObject) {
      return (JSONObject) v;
    }
    if (v instanceof String) {
      return new JSONObject((String) v);
    }
    throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
  }

  public JSONArray getJSONArray(String key) throws JSONException {
    Object v = require(key);
    if (v instanceof JSONArray) {
      return (JSONArray) v;
    }
    if (v instanceof String) {
      return new JSONArray((String) v);
    }
    throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
  }

  /** @return the JSON text of this object. */
  @Override
  public String toString() {
    return JSON.write(this);
  }
}
