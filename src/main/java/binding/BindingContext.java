package binding;

/** The writing side, under every name the bindings give it. */
public interface BindingContext extends NamespaceSource, Schema, NamespaceContext {
}
