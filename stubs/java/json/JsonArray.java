package json;

/** Stand-in: another spelling of Processing's JSON array class (see data.ConfigArray). */
public class JsonArray extends app.config.ConfigArray {
  public JsonArray() {
    this(new org.json.JSONArray());
  }

  public JsonArray(org.json.JSONArray json) {
    super(json);
  }
}
