package json;

/** Stand-in: another spelling of Processing's JSON object class (see data.JsonObject). */
public class JsonObject extends data.JsonObject {
  public JsonObject(org.json.JSONObject json) {
    super(json);
  }
}
