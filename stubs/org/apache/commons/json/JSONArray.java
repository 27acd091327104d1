/*
 * Stand-in for org.apache.commons.json.JSONArray (a JSON library no package registry serves):
 * a list of JSON values; reading and writing JSON text is handed on to Jackson.
 */
package org.apache.commons.json;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list in which add, add at an index, set and addAll pass each value through JSONObject.wrap, so
 * maps, collections and arrays are stored as JSONObject or JSONArray; the typed getters throw
 * JSONException for an index outside the list.
 */
public class JSONArray extends ArrayList<Object> implements JSONArtifact {

  private static final long serialVersionUID = 1L;

  public JSONArray() {
    super();
  }

  public JSONArray(Collection col) {
    super();
    for (Object o : col) {
      add(o);
    }
  }

  public JSONArray(String text) throws JSONException {
    super();
    Object value = JSON.toValue(JSON.readTree(text));
    if (!(value instanceof JSONArray)) {
      throw new JSONException("The JSON text is not an array");
    }
    super.addAll((JSONArray) value);
  }

  @Override
  public boolean add(Object value) {
    return super.add(JSONObject.wrap(value));
  }

  @Override
  public void add(int index, Object value) {
    super.add(index, JSONObject.wrap(value));
  }

  @Override
  public Object set(int index, Object value) {
    return super.set(index, JSONObject.wrap(value));
  }

  @Override
  public boolean addAll(Collection<? extends Object> col) {
    for (Object o : col) {
      add(o);
    }
    return !col.isEmpty();
  }

  public int length() {
    return size();
  }

  private Object require(int index) throws JSONException {
    if (index < 0 || index >= size()) {
      throw new JSONException("JSONArray[" + index + "] not found.");
    }
    return get(index);
  }

  public String getString(int index) throws JSONException {
    Object v = require(index);
    return v == null ? null : v.toString();
  }

  public int getInt(int index) throws JSONException {
    return (int) JSONObject.toLong("JSONArray[" + index + "]", require(index));
  }

  public long getLong(int index) throws JSONException {
    return JSONObject.toLong("JSONArray[" + index + "]", require(index));
  }

  public JSONObject getJSONObject(int index) throws JSONException {
    Object v = require(index);
    if (v instanceof JSONObject) {
      return (JSONObject) v;
    }
    throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
  }

  /** @return the JSON text of this array. */
  @Override
  public String toString() {
    return JSON.write(this);
  }
}
