package binding;

/** The writing side of the criteria binding. */
public interface Schema {
}
