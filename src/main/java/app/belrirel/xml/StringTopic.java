/*
 * Plain text topic: readFields reads the shared header and then the "value" string into text,
 * while writeFields reads only the common items through readItems.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class StringTopic extends TextElement {
    public static StringTopic create(ElementReader reader) {
        return new StringTopic();
    }

    public final void readFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.readHeader(reader);
        this.text = reader.readString(null, "value");
        reader.endObject();
    }

    public final void writeFields(ElementReader writer) throws ParseException2 {
        writer.beginObject(this);
        this.readItems(writer);
        writer.endObject();
    }
}
