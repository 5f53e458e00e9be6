/*
 * Enumeration-valued topic. readFields reads the shared header, then the "value" string into text
 * and "enumName" into name; writeFields only reads the common items through readItems. Both
 * bracket their reads with beginObject and endObject on the one reader.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class EnumTopic extends BaseElement {
    public static EnumTopic create(ElementReader reader) {
        return new EnumTopic();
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
        reader.endObject();
    }
}
