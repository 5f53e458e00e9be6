/*
 * Multi-valued enumeration topic. readFields reads the shared header, the "value" text and the
 * "enumName" name. writeFields reads the common items and then a list of options, which becomes
 * children.
 */
package app.belrirel.xml;

import geo.shape.GeometryParsers;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiEnumTopic extends ListElement {
    public static MultiEnumTopic create(ElementReader reader) {
        return new MultiEnumTopic();
    }

    public final void readFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.readHeader(reader);
        this.text = reader.readString(null, "value");
        this.name = reader.readString(null, "enumName");
        reader.endObject();
    }

    public final void writeFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.readItems(reader);
        // children is replaced by the newly read option list on each writeFields call, not
        // appended to.
        Vector listOfMenu = GeometryParsers.createList(reader);
        GeometryParsers.readOptions(listOfMenu, reader);
        this.children = listOfMenu;
        reader.endObject();
    }
}
