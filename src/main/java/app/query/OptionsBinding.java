/*
 * Maps an e element to an Options. It steps past the start tag, lets Options.readOptions collect
 * the option children, and consumes the end tag; unlike CategoryBinding, it reads no attributes.
 */
package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class OptionsBinding
    implements Mapper, ElementHandler
{

    @Override
    public final Object unmarshal(Object instance, ReaderContext cx)
        throws ParseException2
    {
        Options value = instance == null ? Options.create((ElementReader) cx) : (Options) instance;
        ElementReader reader = (ElementReader) cx;

        reader.parsePastStartTag(null, "e");
        value.readOptions(reader);
        reader.parsePastEndTag(null, "e");

        return value;
    }

    @Override
    public final boolean canUnmarshal(ReaderContext cx)
        throws ParseException2
    {
        return cx.isAt(null, "e");
    }
}
