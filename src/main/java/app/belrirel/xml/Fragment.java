/*
 * Holds a named, described collection of geometries with an optional bounding box, filled from the
 * element reader by readFields.
 */
package app.belrirel.xml;

import geo.shape.Box;
import geo.shape.GeometryParsers;
import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class Fragment implements Serializable {
    public Vector items;
    public String name;
    public String description;
    public Box boundedBy;

    public static Fragment create(ElementReader reader) {
        return new Fragment();
    }

    public final void readFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        // Reads go in the order description, name, boundedBy, geometry list; a missing description
        // or name leaves that field null.
        this.description = reader.readOptionalString(null, "description", null);
        this.name = reader.readOptionalString(null, "name", null);
        Box box;
        if (reader.hasElement(null, "boundedBy")) {
            reader.beginContent(null, "boundedBy");
            box = Box.createFromReader(reader);
            box.writeBox(reader);
            this.boundedBy = box;
            reader.closeElement(null, "boundedBy");
        }

        // items is assigned whatever list createList returns once readPrimitiveMembers has filled
        // it, so it is set on every read that does not throw.
        Vector geomList = GeometryParsers.createList(reader);
        GeometryParsers.readPrimitiveMembers(geomList, reader);
        this.items = geomList;
        reader.endObject();
    }
}
