/*
 * Provides list helpers. b returns q_2.i as a List, and c wraps varargs as a list or falls back to
 * b when there are none. d picks a result by list size, and e throws ArithmeticException.
 */
package x7;

import java.util.List;

public class g_2 extends f_2 {

  public static final <T> List<T> b() {
    return (List) q_2.i;
  }

  /** Return a list containing the objects. */
  public static final <T> List<T> c(T... elements) {
    h8.g_2.e(elements, "elements");
    return elements.length > 0 ? c_2.a(elements) : b();
  }

  public static final void e() {
    throw new ArithmeticException("Index overflow has happened.");
  }

  public static final <T> List<T> d(List<? extends T> $this$normalize) {
    h8.g_2.e($this$normalize, "<this>");
    List result;
    // Size 0 gives b(), size 1 gives a new singleton list holding element 0, and larger lists are
    // returned as the same object, not copied.
    switch ($this$normalize.size()) {
      case 0:
        result = b();
        break;
      case 1:
        result = f_2.a($this$normalize.get(0));
        break;
      default:
        result = (List<T>) $this$normalize;
    }
    return result;
  }
}
