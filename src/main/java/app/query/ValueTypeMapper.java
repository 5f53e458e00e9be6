package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class ValueTypeMapper implements Mapper, ElementHandler {

    @Override
    public final boolean canUnmarshal(ReaderContext ctx) throws ParseException2 {
        return ctx.isAt(null, "valueType");
    }

    @Override
    public final Object unmarshal(Object parent, ReaderContext ctx) throws ParseException2 {
        // When a parent is passed it is filled in place and must be a Measure; otherwise ctx must
        // be an ElementReader.
        Measure result = (Measure) ((parent != null)? parent : Measure.create((ElementReader) ctx));
        ElementReader r = (ElementReader) ctx;
        r.parseToStartTag(null, "valueType");
          result.readUnit(r);
        r.parsePastStartTag(null, "valueType");
          result.readBody(r);
        r.parsePastEndTag(null, "valueType");
        return result;
    }
}
