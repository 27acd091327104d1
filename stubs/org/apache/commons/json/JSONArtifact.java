/*
 * Stand-in for org.apache.commons.json.JSONArtifact (a JSON library no package registry serves).
 * Common type of JSONObject and JSONArray, as returned by JSON.parse.
 */
package org.apache.commons.json;

public interface JSONArtifact {
}
