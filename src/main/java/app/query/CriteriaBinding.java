/*
 * Maps the criteria root element to a Criteria. It steps past the start tag, reads the optional
 * categories block and consumes the end tag; the cast in CategoryLoader.parse expects this
 * handler's result.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class CriteriaBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        Criteria value = instance == null ? Criteria.create((ElementReader) cx) : (Criteria) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parsePastStartTag(null, "criteria");
        value.readCategories(reader);
        reader.parsePastEndTag(null, "criteria");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "criteria");
    }
}
