package binding;

/** The writing side of the map configuration binding. */
public interface NamespaceContext {
}
