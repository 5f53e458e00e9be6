package binding;

import geometry.CoordinateArray;
import xml.ElementReader;

/**
 * Reads the text of one named element as GML coordinate tuples ("x,y[,z]" separated by spaces)
 * into the geometry being filled. This base gives all the tuples to a coordinate array.
 */
public class ElementBinding implements Mapping {
    public String namespace;
    public int index;
    public String name;

    public ElementBinding(String namespace, int index, String name) {
        this.namespace = namespace;
        this.index = index;
        this.name = name;
    }

    @Override
    public boolean matches(ReaderContext context) throws ParseException2 {
        return context.isAt(namespace, name);
    }

    @Override
    public Object read(Object target, ReaderContext context) throws ParseException2 {
        fill(target, parseTuples(((ElementReader) context).parseElementText(namespace, name)));
        return target;
    }

    /** values holds the x, y and z arrays; the arrays of absent dimensions are null. */
    public void fill(Object target, float[][] values) throws ParseException2 {
        ((CoordinateArray) target).setValues(values[0], values[1], values[2]);
    }

    public static float[][] parseTuples(String text) throws ParseException2 {
        String trimmed = text.trim();
        String[] tuples = trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
        int dimension = tuples.length == 0 ? 0 : Math.min(3, tuples[0].split(",").length);
        float[][] values = new float[3][];
        for (int d = 0; d < dimension; d++) {
            values[d] = new float[tuples.length];
        }
        for (int i = 0; i < tuples.length; i++) {
            String[] coordinates = tuples[i].split(",");
            if (coordinates.length < dimension) {
                throw new ParseException2("Coordinate tuple \"" + tuples[i] + "\" has fewer than " + dimension + " values");
            }
            for (int d = 0; d < dimension; d++) {
                try {
                    values[d][i] = Float.parseFloat(coordinates[d]);
                } catch (NumberFormatException e) {
                    throw new ParseException2("Invalid coordinate \"" + coordinates[d] + "\"");
                }
            }
        }
        return values;
    }
}
