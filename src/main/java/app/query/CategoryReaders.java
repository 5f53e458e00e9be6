/*
 * Static helpers that fill a list from a run of consecutive child elements. Each reader keeps the
 * target list pushed on the reader's stack while it works. It loops while the handler at a fixed
 * binding index (0 category, 4 property, 5 content, 6 qualifiedLink) accepts the current element,
 * passing null so that the handler creates each object. readOptions and readOperators read element
 * text directly.
 */
package app.query;

import binding.ParseException2;
import java.util.Vector;
import xml.ElementReader;

public abstract class CategoryReaders
{
    /**
     * The reader is ignored; every call returns a new empty Vector.
     */
    public static Vector createList(ElementReader reader)
    {
        return new Vector();
    }

    public static void readProperties(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.getUnmarshaller(4).canUnmarshal(reader))
        {
            set.add(reader.getUnmarshaller(4).unmarshal(null, reader));
        }

        reader.pop();
    }

    public static void readContents(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.getUnmarshaller(5).canUnmarshal(reader))
        {
            set.add(reader.getUnmarshaller(5).unmarshal(null, reader));
        }

        reader.pop();
    }

    public static void readQualifiedLinks(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.getUnmarshaller(6).canUnmarshal(reader))
        {
            set.add(reader.getUnmarshaller(6).unmarshal(null, reader));
        }

        reader.pop();
    }

    public static void readCategories(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.getUnmarshaller(0).canUnmarshal(reader))
        {
            set.add(reader.getUnmarshaller(0).unmarshal(null, reader));
        }

        reader.pop();
    }

    public static void readOptions(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.isAt(null, "option"))
        {
            set.add(reader.parseElementText(null, "option"));
        }

        reader.pop();
    }

    public static void readOperators(Vector set, ElementReader reader)
        throws ParseException2
    {
        reader.push(set);

        while (reader.isAt(null, "operator"))
        {
            // Each operator element's text passes through Operator.forSymbol before it is stored.
            set.add(Operator.forSymbol(reader.parseElementText(null, "operator")));
        }

        reader.pop();
    }
}
