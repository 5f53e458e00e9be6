package y8;

/** Stand-in: another spelling of Processing's JSON array class (see data.ConfigArray). */
public class a_2 extends json.ConfigArray {
  public a_2(org.json.JSONArray json) {
    super(json);
  }
}
