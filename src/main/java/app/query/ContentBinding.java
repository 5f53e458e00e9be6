/*
 * Maps a content element to a Content. It reads only the attributes at the start tag, then steps
 * past the start and end tags; canUnmarshal lets CategoryReaders.readContents loop over
 * consecutive content elements.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class ContentBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        Content value = instance == null ? Content.create((ElementReader) cx) : (Content) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parseToStartTag(null, "content");
        value.readAttributes(reader);
        reader.parsePastStartTag(null, "content");
        reader.parsePastEndTag(null, "content");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "content");
    }
}
