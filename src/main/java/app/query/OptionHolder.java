package app.query;

import binding.ParseException2;
import java.util.Vector;
import xml.ElementReader;

/**
 * Reads a run of option elements into a Vector via CategoryReaders.
 */
public class OptionHolder {

    public Vector options;

    static public OptionHolder create(ElementReader reader) {
        return new OptionHolder();
    }

    public final void readOptions(ElementReader reader) throws ParseException2 {
        reader.push(this);

            Vector list = null;
            // With no option element at the current position, options is set to null rather than
            // to an empty list.
            if (reader.isAt(null, "option")) { 
                list = CategoryReaders.createList(reader);
                CategoryReaders.readOptions(list, reader);
            }
            this.options = list;

        reader.pop();
    }


}
