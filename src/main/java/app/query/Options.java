/*
 * Collects the text of consecutive option elements into options, which stays null when the first
 * child is not an option; OptionsBinding calls readOptions between the e element's tags.
 */
package app.query;

import binding.ParseException2;
import java.util.Vector;
import xml.ElementReader;

public class Options
{
    public Vector options;

    public Options()
    {}

    public static Options create(ElementReader reader)
    {
        return new Options();
    }

    public final void readOptions(ElementReader reader)
        throws ParseException2
    {
        reader.push(this);

        Vector set = null;
        if (reader.isAt(null, "option"))
        {
            set = CategoryReaders.createList(reader);
            CategoryReaders.readOptions(set, reader);
        }

        this.options = set;
        reader.pop();
    }
}
