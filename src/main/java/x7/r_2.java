/*
 * A read-only Map with no entries, shared as the single instance i. Lookups return null or false,
 * size is 0, and every mutator throws UnsupportedOperationException. Its key and entry views come
 * from s_2.i and its values from q_2.i.
 */
package x7;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class r_2 implements Map, Serializable {
  public static final r_2 i = new r_2();

  public boolean a(Void value) {
    h8.g_2.e(value, "value");
    return false;
  }


  public Void get(Object key) {
    return (Void)null;
  }

  public Set<Map.Entry> c() {
    return (Set)s_2.i;
  }

  public void clear() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public boolean containsKey(Object key) {
    return false;
  }

  public final boolean containsValue(Object value) {
    // Values that are not Void return false directly, and Void ones go to a, which also returns
    // false.
    if (!(value instanceof Void)) {
      return false;
    } else {
      return this.a((Void)value);
    }
  }

  public Set<Object> d() {
    return (Set)s_2.i;
  }

  public int e() {
    return 0;
  }

  public final Set<Map.Entry> entrySet() {
    return (Set<Map.Entry>) this.c();
  }

  /**
   * Equality goes by emptiness alone: equals(new HashMap()) is true and any map with entries gives
   * false. A hashCode of 0 matches what the Map contract gives an empty map.
   */
  public boolean equals(Object other) {
    return other instanceof Map && ((Map)other).isEmpty();
  }

  public Collection h() {
    return (Collection)q_2.i;
  }

  public int hashCode() {
    return 0;
  }

  public Void remove(Object key) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public boolean isEmpty() {
    return true;
  }

  public final Set<Object> keySet() {
    return (Set<Object>) this.d();
  }

  public Object put(Object key, Object value) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public void putAll(Map from) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final int size() {
    return this.e();
  }

  public String toString() {
    return "{}";
  }

  public final Collection values() {
    return this.h();
  }
}
