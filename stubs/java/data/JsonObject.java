package data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Processing's JSON object class (renamed: o parse, c getBoolean, d getDouble,
 * e getFloat, f getInt, g getJSONArray, h getJSONObject, i getString, j hasKey), over org.json.
 * The other spellings (json.JsonObject, y8.b_2, y8.JsonObject, app.config.JsonObject) extend it,
 * and it hands out the last of them, which is all of them. As in Processing, a missing string,
 * object or array reads as null and a missing number or boolean throws.
 */
public class JsonObject {
  public final JSONObject json;

  public JsonObject(JSONObject json) {
    this.json = json;
  }

  public static app.config.JsonObject parse(String text) {
    try {
      return new app.config.JsonObject(new JSONObject(text));
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public static app.config.JsonObject o(String text) {
    return parse(text);
  }

  public boolean hasKey(String key) {
    return json.has(key);
  }

  public String getString(String key) {
    Object value = json.opt(key);
    return value == null || value == JSONObject.NULL ? null : value.toString();
  }

  public double getDouble(String key) {
    try {
      return json.getDouble(key);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public float getFloat(String key) {
    return (float) getDouble(key);
  }

  public int getInt(String key) {
    return (int) getDouble(key);
  }

  public boolean getBoolean(String key) {
    try {
      return json.getBoolean(key);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public app.config.JsonObject getJSONObject(String key) {
    JSONObject value = json.optJSONObject(key);
    return value == null ? null : new app.config.JsonObject(value);
  }

  public json.JsonArray getJSONArray(String key) {
    JSONArray value = json.optJSONArray(key);
    return value == null ? null : new json.JsonArray(value);
  }

  public app.config.JsonObject getObject(String key) {
    return getJSONObject(key);
  }

  public json.JsonArray getArray(String key) {
    return getJSONArray(key);
  }

  public boolean c(String key) {
    return getBoolean(key);
  }

  public double d(String key) {
    return getDouble(key);
  }

  public float e(String key) {
    return getFloat(key);
  }

  public int f(String key) {
    return getInt(key);
  }

  public json.JsonArray g(String key) {
    return getJSONArray(key);
  }

  public app.config.JsonObject h(String key) {
    return getJSONObject(key);
  }

  public String i(String key) {
    return getString(key);
  }

  public boolean j(String key) {
    return hasKey(key);
  }
}
