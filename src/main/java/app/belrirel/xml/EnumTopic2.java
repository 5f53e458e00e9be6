/*
 * Builds an enumerated element node in two passes: readFrom takes the header and the value and
 * enumName attributes, and writeTo reads member items, then an options list stored in children.
 */
package app.belrirel.xml;

import geo.shape.GeometryParsers;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class EnumTopic2 extends ListElement {
    static public EnumTopic2 create(ElementReader reader){return new EnumTopic2();}
    public final void readFrom(ElementReader reader)throws ParseException2{
        reader.pushContext(this);
        readHeader( reader);
        text=reader.readAttribute(null,"value");
        name=reader.readAttribute(null,"enumName");
        reader.popContext();
    }
    public final void writeTo(ElementReader reader)throws ParseException2{
        reader.pushContext(this);
        readItems(reader);
        Vector options=GeometryParsers.createList(reader);
        GeometryParsers.readOptions(options,reader);
        // children is replaced, not appended to, on each writeTo call.
        children=options;
        reader.popContext();
    }
}
