/*
 * Returns an immutable one-element list from Collections.singletonList, used by g_2 and o_2 for
 * single-item results.
 */
package x7;

import java.util.Collections;
import java.util.List;

public class f_2 {

  public static final <T> List<T> a(T element) {
    List list = Collections.singletonList(element);
    h8.g_2.d(list, "singletonList(element)");
    return list;
  }
}
