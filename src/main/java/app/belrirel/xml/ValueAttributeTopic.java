package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

/**Text element whose text is read from its value attribute*/
public class ValueAttributeTopic extends TextElement {
    /**Returns a new node for this element*/
    static public ValueAttributeTopic create(ElementReader reader){return new ValueAttributeTopic();}
    /**Reads non-member content*/
    public final void readFrom(ElementReader reader)throws ParseException2{
        // Key and id come from readHeader; the text comes from the value attribute.
        reader.pushContext(this);
        readHeader( reader);
        text=reader.readAttribute(null,"value");
        reader.popContext();
    }
    /**Reads members of this element*/
    public final void writeTo( ElementReader reader)throws ParseException2{
        reader.pushContext(this);
        // Reads only member elements, because readFrom already set the text.
        readItems( reader);
        reader.popContext();
    }
}
