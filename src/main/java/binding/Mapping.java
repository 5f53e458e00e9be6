package binding;

/** A mapper for an element with a name of its own. */
public interface Mapping extends Mapper {
}
