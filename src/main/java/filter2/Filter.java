package filter2;

/**
 * Accepts or rejects a name, such as an item id.
 */
public interface Filter {
    boolean matches(String name);

    default boolean accept(String name) {
        return matches(name);
    }
}
