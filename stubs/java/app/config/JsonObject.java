package app.config;

/** Stand-in: another spelling of Processing's JSON object class (see data.JsonObject). */
public class JsonObject extends y8.JsonObject {
  public JsonObject(org.json.JSONObject json) {
    super(json);
  }
}
