/*
 * Holds one content element's attributes: a required integer id, a nature string, an optional flag
 * that defaults to false, and id pairs parsed by PairMapping.parsePairs from the optional tids
 * attribute.
 */
package app.query;

import binding.ParseException2;
import xml.ElementReader;

public class Content
    extends PairMapping
{
    public String nature;

    public static Content create(ElementReader reader)
    {
        return new Content();
    }

    public final void readAttributes(ElementReader reader)
        throws ParseException2
    {
        reader.push(this);
        id = reader.getIntAttribute(null, "id");
        nature = reader.getAttribute(null, "nature");
        optional = reader.getBooleanAttribute(null, "optional", false);
        parsePairs(reader.getOptionalAttribute(null, "tids", null));
        reader.pop();
    }
}
