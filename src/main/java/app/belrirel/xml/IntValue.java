/*
 * Integer-valued topic. readFields reads the shared header and then "value" as an int, and getText
 * renders that int in decimal, so a value of -7 gives "-7".
 */
package app.belrirel.xml;

import binding.ParseException2;
import tree.IntElement;
import xml.ElementReader;

public class IntValue extends AbstractNamedElement implements IntElement {
    public int value;

    public static IntValue create(ElementReader reader) {
        return new IntValue();
    }

    @Override
    public String getText() {
        return Integer.toString(this.value);
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public final void readFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.readHeader(reader);
        this.value = reader.readInt(null, "value");
        reader.endObject();
    }

    public final void writeFields(ElementReader writer) throws ParseException2 {
        writer.beginObject(this);
        // Like the other topics, writeFields only reads the common items through readItems.
        this.readItems(writer);
        writer.endObject();
    }
}
