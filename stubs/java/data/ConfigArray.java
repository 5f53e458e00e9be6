package data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Processing's JSON array class (renamed: j size, e getFloat, f getInt,
 * g getJSONObject, h and b getString, a append), over org.json. The other spellings
 * (json.ConfigArray, y8.a_2, y8.ConfigArray, app.config.ConfigArray, json.JsonArray) extend it.
 */
public class ConfigArray {
  public final JSONArray json;

  public ConfigArray(JSONArray json) {
    this.json = json;
  }

  public int size() {
    return json.length();
  }

  public float getFloat(int index) {
    try {
      return (float) json.getDouble(index);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public int getInt(int index) {
    return (int) getFloat(index);
  }

  public String getString(int index) {
    Object value = json.opt(index);
    return value == null || value == JSONObject.NULL ? null : value.toString();
  }

  public app.config.JsonObject getJSONObject(int index) {
    JSONObject value = json.optJSONObject(index);
    return value == null ? null : new app.config.JsonObject(value);
  }

  public app.config.JsonObject getObject(int index) {
    return getJSONObject(index);
  }

  public void append(String value) {
    json.put(value);
  }

  public void a(String value) {
    append(value);
  }

  public String b(int index) {
    return getString(index);
  }

  public float e(int index) {
    return getFloat(index);
  }

  public int f(int index) {
    return getInt(index);
  }

  public app.config.JsonObject g(int index) {
    return getJSONObject(index);
  }

  public String h(int index) {
    return getString(index);
  }

  public int j() {
    return size();
  }
}
