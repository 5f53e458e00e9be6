/*
 * Maps a "bTopic" element onto a BooleanElement for the element reader. ReaderConfig registers it
 * at position 27 of the mapper table, one of the positions TopicChoice tries.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class BTopicCodec implements Mapper, Mapping {
    @Override
    public final Object parse(Object object, ReaderContext context) throws ParseException2 {
        BooleanElement topic = object == null ? BooleanElement.create((ElementReader) context) : (BooleanElement)object;
        ElementReader reader = (ElementReader) context;
        reader.openElement(null, "bTopic");
        topic.readFrom(reader);
        reader.beginContent(null, "bTopic");
        topic.writeTo(reader);
        reader.closeElement(null, "bTopic");
        return topic;
    }

    @Override
    public final boolean matches(ReaderContext reader) throws ParseException2 {
        // Tests only for a "bTopic" element with a null namespace argument; TopicChoice relies on
        // this test to pick position 27.
        return reader.hasElement(null, "bTopic");
    }
}
