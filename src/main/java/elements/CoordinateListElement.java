package elements;

import binding.ElementBinding;
import binding.ParseException2;
import geometry.CoordinateValues;

/**
 * Reads a coordinates element holding one tuple into the position of a point-like geometry; an
 * absent dimension becomes NaN.
 */
public class CoordinateListElement extends ElementBinding {
    public CoordinateListElement(String namespace, int index, String name) {
        super(namespace, index, name);
    }

    @Override
    public void fill(Object target, float[][] values) throws ParseException2 {
        if (values[0] == null || values[0].length != 1) {
            throw new ParseException2("One coordinate tuple expected in <" + name + ">");
        }
        ((CoordinateValues) target).setCoordinates(values[0][0], values[1] == null ? Float.NaN : values[1][0],
                values[2] == null ? Float.NaN : values[2][0]);
    }
}
