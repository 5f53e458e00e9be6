/*
 * Maps a "venumTopic" element onto an EnumTopic2. ReaderConfig registers it at position 30 of the
 * mapper table, one of the positions TopicChoice tries.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class VEnumTopicCodec implements Mapper, Mapping {
    /**
     * Reuses the given topic or creates one, then reads "venumTopic" in order: opening tag,
     * topic.readFrom, content, topic.writeTo, closing tag.
     */
    @Override
    public final Object parse(Object object, ReaderContext context) throws ParseException2 {
        EnumTopic2 topic = object == null ? EnumTopic2.create((ElementReader) context) : (EnumTopic2)object;
        ElementReader reader = (ElementReader) context;
        reader.openElement(null, "venumTopic");
        topic.readFrom(reader);
        reader.beginContent(null, "venumTopic");
        topic.writeTo(reader);
        reader.closeElement(null, "venumTopic");
        return topic;
    }

    @Override
    public final boolean matches(ReaderContext reader) throws ParseException2 {
        // Tests for the same "venumTopic" name that parse opens, with a null namespace argument; a
        // non-null object later passed to parse must be an EnumTopic2.
        return reader.hasElement(null, "venumTopic");
    }
}
