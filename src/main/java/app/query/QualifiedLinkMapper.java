package app.query;

import binding.ElementHandler;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class QualifiedLinkMapper implements Mapper, ElementHandler {

    @Override
    public final boolean canUnmarshal(ReaderContext ctx) throws ParseException2 {
        return ctx.isAt(null, "qualifiedLink");
    }

    @Override
    public final Object unmarshal(Object parent, ReaderContext ctx) throws ParseException2 {
        // When a parent is passed it is filled in place and must be an ItemRule; otherwise ctx
        // must be an ElementReader.
        ItemRule result = (ItemRule) ((parent != null)? parent : ItemRule.create((ElementReader) ctx));
        ElementReader r = (ElementReader) ctx;
        r.parseToStartTag(null, "qualifiedLink");
          result.readItem(r);
        r.parsePastStartTag(null, "qualifiedLink");
        r.parsePastEndTag(null, "qualifiedLink");
        return result;
    }
}
