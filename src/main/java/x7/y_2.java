/*
 * Provides set helpers. b returns s_2.i as a Set, and c picks a result by the set's size.
 */
package x7;

import java.util.Set;

public class y_2 extends x_2 {

  /** Return an immutable empty instance. */
  public static final <T> Set<T> b() {
    return (Set)s_2.i;
  }

  public static final <T> Set<T> c(Set<? extends T> $this$normalize) {
    h8.g_2.e($this$normalize, "<this>");
    Set result;
    // Size 0 gives b(), size 1 gives a new singleton of the only element, and larger sets are
    // returned unchanged.
    switch ($this$normalize.size()) {
      case 0:
        result = b();
        break;
      case 1:
        Object element = $this$normalize.iterator().next();
        result = x_2.a(element);
        break;
      default:
        result = (Set<T>) $this$normalize;
    }
    return result;
  }
}
