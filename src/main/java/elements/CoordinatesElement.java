package elements;

import binding.ElementBinding;

/**
 * Reads a coordinates element into the value arrays of a line.
 */
public class CoordinatesElement extends ElementBinding {
    public CoordinatesElement(String namespace, int index, String name) {
        super(namespace, index, name);
    }
}
