/*
 * Stand-in for org.apache.commons.json.JSONException (a JSON library no package registry serves).
 * Thrown when JSON text can't be read or a value is missing or of another type.
 */
package org.apache.commons.json;

public class JSONException extends Exception {

  public JSONException(String message) {
    super(message);
  }

  public JSONException(String message, Throwable cause) {
    super(message, cause);
  }

  public JSONException(Throwable cause) {
    super(cause);
  }
}
