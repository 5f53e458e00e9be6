/*
 * Maps a property element to a Filter. readRule is called at the start tag, as readAttributes is
 * for categories, and readOperators runs inside the element before the end tag is consumed. It
 * sits at handler index 4, which CategoryReaders.readProperties uses.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class PropertyBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        Filter value = instance == null ? Filter.create((ElementReader) cx) : (Filter) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parseToStartTag(null, "property");
        value.readRule(reader);
        reader.parsePastStartTag(null, "property");
        value.readOperators(reader);
        reader.parsePastEndTag(null, "property");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "property");
    }
}
