package app.config;

/** Stand-in: another spelling of Processing's JSON array class (see data.ConfigArray). */
public class ConfigArray extends y8.ConfigArray {
  public ConfigArray(org.json.JSONArray json) {
    super(json);
  }
}
