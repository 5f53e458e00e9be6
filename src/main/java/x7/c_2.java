/*
 * Provides static array helpers. a wraps an array as a List through e_2, and b copies a range into
 * another array with System.arraycopy. c resets chosen arguments of b to defaults by mask bits
 * before delegating to it.
 */
package x7;

import java.util.List;

public class c_2 extends b_2 {

   public static final <T> List<T> a(T[] $this$asList) {
      h8.g_2.e($this$asList, "<this>");
      // The list comes from Arrays.asList, so it is fixed-size and writes through to the array.
      List list = e_2.a($this$asList);
      h8.g_2.d(list, "asList(this)");
      return list;
   }

   public static final <T> T[] b(T[] $this$copyInto, T[] destination, int destinationOffset, int startIndex, int endIndex) {
      h8.g_2.e($this$copyInto, "<this>");
      h8.g_2.e(destination, "destination");
      // Copies endIndex - startIndex elements: startIndex 1 and endIndex 4 copy three elements
      // into destination from destinationOffset on. The destination array itself is returned, and
      // bad bounds surface as System.arraycopy exceptions.
      System.arraycopy($this$copyInto, startIndex, destination, destinationOffset, endIndex - startIndex);
      return destination;
   }

   // Fills in the defaults of the arguments whose bit is set in the mask.
   public static Object[] c(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      // Example: mask 12 keeps destinationOffset but copies the whole source, since bits 4 and 8
      // reset startIndex to 0 and endIndex to source.length.
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }

      if ((mask & 4) != 0) {
         startIndex = 0;
      }

      if ((mask & 8) != 0) {
         endIndex = source.length;
      }

      return b(source, destination, destinationOffset, startIndex, endIndex);
   }
}
