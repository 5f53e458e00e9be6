package y8;

/** Stand-in: another spelling of Processing's JSON object class (see data.JsonObject). */
public class b_2 extends json.JsonObject {
  public b_2(org.json.JSONObject json) {
    super(json);
  }
}
