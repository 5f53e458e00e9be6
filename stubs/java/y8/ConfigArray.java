package y8;

/** Stand-in: another spelling of Processing's JSON array class (see data.ConfigArray). */
public class ConfigArray extends y8.a_2 {
  public ConfigArray(org.json.JSONArray json) {
    super(json);
  }
}
