/*
 * Array-backed ObjectList. The constructors copy their inputs, so later changes to the caller's
 * array do not show here. A null array and a zero-length array both count as empty, and they
 * compare and hash alike.
 */
package app.slideshow.model;

public class ValueList implements ObjectList {
   /**
    * Shared empty instance whose values array is null.
    */
   public static final ValueList EMPTY = new ValueList();
   public Object[] values;

   public ValueList() {
   }

   public ValueList(Object[] values) {
      this.values = new Object[values.length];
      System.arraycopy(values, 0, this.values, 0, values.length);
   }

   /**
    * Concatenates: values [a, b] with a list holding [c] gives [a, b, c], with the list's elements
    * read one by one through get.
    */
   public ValueList(Object[] values, ObjectList objectList) {
      this.values = new Object[values.length + objectList.size()];
      System.arraycopy(values, 0, this.values, 0, values.length);

      for (int i = values.length; i < this.values.length; i++) {
         this.values[i] = objectList.get(i - values.length);
      }
   }

   @Override
   public Object first() {
      return this.isEmpty() ? null : this.values[0];
   }

   @Override
   public Object get(int index) {
      // Relies on the array alone for bounds: a bad index throws, as does any index on a list
      // whose array is null.
      return this.values[index];
   }

   @Override
   public <T> T findInstance(Class<T> type) {
      // Returns the first match in order; null elements never match, since isInstance is false for
      // null.
      for (int i = 0; i < this.size(); i++) {
         if (type.isInstance(this.values[i])) {
            return type.cast(this.values[i]);
         }
      }

      return null;
   }

   @Override
   public boolean equals(Object value) {
      if (this == value) {
         return true;
      } else if (!(value instanceof ValueList)) {
         return false;
      } else {
         ValueList other = (ValueList)value;
         // Two empty lists are equal even if one array is null and the other has zero length.
         if (this.isEmpty()) {
            return other.isEmpty();
         } else if (other.isEmpty()) {
            return false;
         } else {
            int length = this.values.length;
            if (length != other.values.length) {
               return false;
            } else {
               for (int i = 0; i < length; i++) {
                  // Compares through this side's equals, so elements are assumed to be non-null.
                  if (!this.values[i].equals(other.values[i])) {
                     return false;
                  }
               }

               return true;
            }
         }
      }
   }

   @Override
   public int hashCode() {
      // Arrays.hashCode gives 1 for a zero-length array but 0 for null, so the empty case is
      // forced to 0 to keep hashing in line with equals.
      return this.isEmpty() ? 0 : java.util.Arrays.hashCode(this.values);
   }

   @Override
   public boolean isEmpty() {
      return this.values == null || this.values.length == 0;
   }

   @Override
   public int size() {
      return this.values == null ? 0 : this.values.length;
   }
}
