/*
 * Maps a category element to a Category. It creates one when no instance is passed, reads the
 * attributes at the start tag, then the body, and then consumes the end tag. canUnmarshal lets
 * CategoryReaders loop over consecutive category elements.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class CategoryBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        Category value = instance == null ? Category.create((ElementReader) cx) : (Category) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parseToStartTag(null, "category");
        value.readAttributes(reader);
        reader.parsePastStartTag(null, "category");
        value.readContent(reader);
        reader.parsePastEndTag(null, "category");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "category");
    }
}
