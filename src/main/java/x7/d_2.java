/*
 * Provides array helpers. d and e copy the non-null elements of an array into a new ArrayList or
 * into a collection the caller supplies. f returns the only element of a char array or throws, and
 * g returns the only element of an array or null.
 */
package x7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public class d_2 extends c_2 {

  public static final <T> List<T> d(T[] $this$filterNotNull) {
    h8.g_2.e($this$filterNotNull, "<this>");
    Collection<T> result = new ArrayList<T>();
    e($this$filterNotNull, result);
    return (List<T>) result;
  }

  public static final <C extends Collection<? super T>, T> C e(T[] $this$filterNotNullTo, C destination) {
    h8.g_2.e($this$filterNotNullTo, "<this>");
    h8.g_2.e(destination, "destination");
    int length = $this$filterNotNullTo.length;

    for (int index = 0; index < length; ++index) {
      T element = $this$filterNotNullTo[index];
      // Order is kept and duplicates are not dropped unless destination drops them, e.g. [a, null,
      // a] into a list gives [a, a].
      if (element != null) {
        destination.add(element);
      }
    }

    return destination;
  }

  public static final char f(char[] $this$single) {
    h8.g_2.e($this$single, "<this>");
    int length = $this$single.length;
    switch (length) {
      case 0:
        throw new NoSuchElementException("Array is empty.");
      case 1:
        return $this$single[0];
      default:
        throw new IllegalArgumentException("Array has more than one element.");
    }
  }

  public static final <T> T g(T[] $this$singleOrNull) {
    h8.g_2.e($this$singleOrNull, "<this>");
    // An empty array, one with two or more elements and a one-element array holding null all give
    // null.
    return $this$singleOrNull.length == 1 ? $this$singleOrNull[0] : null;
  }
}
