package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

/**
 * Text element whose text comes from the body of a nested value element.
 */
public class DayTopic extends TextElement {
    static public DayTopic create(ElementReader reader){return new DayTopic();}
    /**Reads the attributes of this element*/
    public final void readFrom(ElementReader reader)throws ParseException2{
        reader.pushContext(this);
        readHeader( reader);
        reader.popContext();
    }
    /**Reads the members and the text of the value element*/
    public final void writeTo(ElementReader reader)throws ParseException2{
        reader.pushContext(this);
        // Members come before the value element, so they must precede it in the input.
        readItems(reader);
        reader.startElement(null,"value");
        text=reader.readText();
        reader.endElement(null,"value");
        reader.popContext();
    }
}
