/*
 * Returns an immutable one-element set from Collections.singleton.
 */
package x7;

import java.util.Collections;
import java.util.Set;

public class x_2 {

  /**
   * Return a singleton set.
   */
  public static final <T> Set<T> a(T element) {
    Set set = Collections.singleton(element);
    h8.g_2.d(set, "singleton(element)");
    return set;
  }
}
