/*
 * Maps a me element to an OptionHolder. It steps past the start tag, lets OptionHolder.readOptions
 * read the body, and consumes the end tag; it reads no attributes.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class SelfBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        OptionHolder value = instance == null ? OptionHolder.create((ElementReader) cx) : (OptionHolder) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parsePastStartTag(null, "me");
        value.readOptions(reader);
        reader.parsePastEndTag(null, "me");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "me");
    }
}
