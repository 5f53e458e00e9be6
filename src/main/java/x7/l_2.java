/*
 * Adds every element of an Iterable to a collection and reports whether the collection changed.
 */
package x7;

import java.util.Collection;
import java.util.Iterator;

public class l_2 extends k_2 {

  /**
   *  Bulk add the elements.
   */
  public static final <T> boolean g(Collection<? super T> $this$addAll, Iterable<? extends T> elements) {
    h8.g_2.e($this$addAll, "<this>");
    h8.g_2.e(elements, "elements");
    // A Collection argument goes through one addAll call, and any other Iterable is walked with
    // add. The result is then true if at least one add returned true, e.g. adding [1, 1] to an
    // empty set gives true.
    boolean isCollection = elements instanceof Collection;
    boolean result;
    if (isCollection) {
      result = $this$addAll.addAll((Collection) elements);
    } else {
      boolean changed = false;
      Iterator<? extends T> iterator = elements.iterator();

      while (iterator.hasNext()) {
        T element = iterator.next();
        if ($this$addAll.add(element)) {
          changed = true;
        }
      }

      result = changed;
    }

    return result;
  }
}
