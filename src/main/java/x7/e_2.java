/*
 * Wraps an array as a fixed-size List view through Arrays.asList.
 */
package x7;

import java.util.Arrays;
import java.util.List;

public class e_2 {

  public static <T> List<T> a(T[] $this$asCollection) {
    List list = Arrays.asList($this$asCollection);
    return list;
  }
}
