// Stand-in for Play services' Preconditions (renamed here).
package app.common;

public final class Checks {

    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
