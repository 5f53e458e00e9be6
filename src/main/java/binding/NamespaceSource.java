package binding;

/** The writing side of a binding; it is kept, never used for output. */
public interface NamespaceSource {
}
