package binding;

/** A mapper of the criteria bindings. */
public interface ElementHandler extends Mapper {
}
