package y8;

/** Stand-in: another spelling of Processing's JSON object class (see data.JsonObject). */
public class JsonObject extends y8.b_2 {
  public JsonObject(org.json.JSONObject json) {
    super(json);
  }
}
