// Stand-in for Play services' Objects helper (renamed here): hashing, equality and toString of
// value objects.
package app.common;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectUtils {

    public static int hashOf(Object... values) {
        return Arrays.hashCode(values);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static Description describe(Object object) {
        return new Description(object);
    }

    public static final class Description {
        public final StringBuilder text;
        public int count;

        public Description(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public Description add(String name, Object value) {
            text.append(count++ == 0 ? "" : ", ").append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return text.toString() + '}';
        }
    }
}
