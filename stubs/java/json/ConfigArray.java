package json;

/** Stand-in: another spelling of Processing's JSON array class (see data.ConfigArray). */
public class ConfigArray extends data.ConfigArray {
  public ConfigArray(org.json.JSONArray json) {
    super(json);
  }
}
