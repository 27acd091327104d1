/*
 * Stand-in for org.apache.commons.json.JSON (a JSON library no package registry serves):
 * reads JSON text into JSONObject / JSONArray and writes them back, handing the work on to Jackson.
 */
package org.apache.commons.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public final class JSON {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private JSON() {
  }

  public static JSONArtifact parse(InputStream in) throws JSONException {
    try {
      return artifact(MAPPER.readTree(in));
    } catch (JsonProcessingException e) {
      throw new JSONException("Invalid JSON text: " + e.getOriginalMessage(), e);
    } catch (IOException e) {
      throw new JSONException("Could not read JSON text: " + e.getMessage(), e);
    }
  }

  private static JSONArtifact artifact(JsonNode node) throws JSONException {
    Object value = toValue(node);
    if (!(value instanceof JSONArtifact)) {
      throw new JSONException("The JSON text is neither an object nor an array");
    }
    return (JSONArtifact) value;
  }

  static JsonNode readTree(String text) throws JSONException {
    try {
      JsonNode node = MAPPER.readTree(text);
      if (node == null) {
        throw new JSONException("Empty JSON text");
      }
      return node;
    } catch (JsonProcessingException e) {
      throw new JSONException("Invalid JSON text: " + e.getOriginalMessage(), e);
    }
  }

  /** Turns a Jackson tree into JSONObject / JSONArray / String / Number / Boolean / null. */
  static Object toValue(JsonNode node) {
    if (node == null || node.isNull() || node.isMissingNode()) {
      return null;
    }
    if (node.isObject()) {
      JSONObject obj = new JSONObject();
      Iterator<Map.Entry<String, JsonNode>> it = node.fields();
      while (it.hasNext()) {
        Map.Entry<String, JsonNode> e = it.next();
        obj.putValue(e.getKey(), toValue(e.getValue()));
      }
      return obj;
    }
    if (node.isArray()) {
      JSONArray arr = new JSONArray();
      for (JsonNode child : node) {
        arr.add(toValue(child));
      }
      return arr;
    }
    if (node.isBoolean()) {
      return Boolean.valueOf(node.booleanValue());
    }
    if (node.isIntegralNumber()) {
      return node.canConvertToLong() ? (Object) Long.valueOf(node.longValue()) : node.bigIntegerValue();
    }
    if (node.isNumber()) {
      return Double.valueOf(node.doubleValue());
    }
    return node.asText();
  }

  static String write(Object value) {
    try {
      return MAPPER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      throw new IllegalStateException("Could not write JSON: " + e.getOriginalMessage(), e);
    }
  }
}
