/*
 * Provides conversions from an Iterable. h copies items into a given collection, and i and j build
 * lists. k copies a Collection into a new ArrayList, l builds a set, and m pairs up items from two
 * Iterables. i and l choose by size: inputs of size 0 or 1 get the objects from g_2.b or y_2.b and
 * the f_2 or x_2 singletons, while larger inputs are copied.
 */
package x7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class o_2 extends n_2 {

  public static final <T, C extends Collection<? super T>> C h(
      Iterable<? extends T> $this$toCollection, C destination) {
    h8.g_2.e($this$toCollection, "<this>");
    h8.g_2.e(destination, "destination");
    Iterable<? extends T> items = $this$toCollection;
    Iterator<? extends T> iterator = items.iterator();

    while (iterator.hasNext()) {
      T item$iv = iterator.next();
      destination.add(item$iv);
    }

    return destination;
  }

  /**
   * For a Collection, size 0 returns g_2.b(), size 1 a singleton of its first item (get(0) for a
   * List, the iterator otherwise), and larger sizes an ArrayList copy. A non-Collection is first
   * copied by j and then passed to g_2.d, so two items yield that ArrayList itself.
   */
  public static final <T> List<T> i(Iterable<? extends T> $this$toList) {
    h8.g_2.e($this$toList, "<this>");
    Collection result;
    if ($this$toList instanceof Collection) {
      switch (((Collection)$this$toList).size()) {
        case 0:
          result = (Collection)g_2.b();
          break;
        case 1:
          result = (Collection)f_2.a(
              $this$toList instanceof List ?
                  (Object)((List)$this$toList).get(0) :
                  $this$toList.iterator().next());
          break;
        default:
          result = (Collection)k((Collection)$this$toList);
      }

      return (List)result;
    } else {
      return g_2.d(j($this$toList));
    }
  }

  /**
   * Every call returns a new ArrayList: a Collection is copied in one step by k, and any other
   * Iterable is added item by item through h.
   */
  public static final <T> List<T> j(Iterable<? extends T> $this$toMutableList) {
    h8.g_2.e($this$toMutableList, "<this>");
    return ($this$toMutableList instanceof java.util.Collection ?
        (List)k((Collection)$this$toMutableList)
        : (List)h($this$toMutableList, new ArrayList<T>())
    );
  }

  public static final <T> List<T> k(Collection<? extends T> $this$toMutableList) {
    h8.g_2.e($this$toMutableList, "<this>");
    return (List)(new ArrayList($this$toMutableList));
  }

  /** Transform to set. */
  public static final <T> Set<T> l(Iterable<? extends T> $this$toSet) {
    h8.g_2.e($this$toSet, "<this>");
    Set result;
    // LinkedHashSet keeps first-occurrence order, so [b, a, b] gives {b, a}. A Collection input of
    // two or more items skips normalizing, so [x, x] still returns a one-element LinkedHashSet.
    if ($this$toSet instanceof Collection) {
      switch (((Collection)$this$toSet).size()) {
        case 0:
          result = y_2.b();
          break;
        case 1:
          Iterable $this$single = $this$toSet;
          Object element = $this$single instanceof List ? ((List)$this$single).get(0) :
              $this$single.iterator().next();
          result = x_2.a(element);
          break;
        default:
          result = (Set)h($this$toSet, new LinkedHashSet<T>(v_2.a(((Collection)$this$toSet).size())));
      }

      return result;
    } else {
      // A non-Collection input is deduplicated first and then passed to y_2.c, so a single
      // distinct item ends up as a singleton set.
      return y_2.c(h($this$toSet, new LinkedHashSet<T>()));
    }
  }

  /**
   * Combine collections.
   */
  public static final <T, R> List<w7.e_2<T, R>> m(
      Iterable<? extends T> $this$zip,
      Iterable<? extends R> other) {
    h8.g_2.e($this$zip, "<this>");
    h8.g_2.e(other, "other");
    // Pairs the items at the same position from both Iterables through w7.i_2.a and stops when
    // either runs out, so [1, 2, 3] with [a, b] gives two pairs.
    Iterator firstIterator = $this$zip.iterator();
    Iterator secondIterator = other.iterator();
    List result = (List)(new ArrayList(Math.min(h_2.f($this$zip,
        10), h_2.f(other, 10))));

    while(firstIterator.hasNext() && secondIterator.hasNext()) {
      result.add(w7.i_2.a(firstIterator.next(), secondIterator.next()));
    }
    return result;
  }
}
