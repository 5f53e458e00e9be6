package app.query;

import java.util.Vector;

public class OptionHolder {

    public Vector options;

    static public OptionHolder create(u8.b_2 reader) {
        return new OptionHolder();
    }

    public final void readOptions(u8.b_2 reader) throws t8.f_2 {
        reader.N(this);

            Vector list = null;
            if (reader.b(null, "option")) { 
                list = CategoryReaders.createList(reader);
                CategoryReaders.readOptions(list, reader);
            }
            // With no "option" entry this stays null rather than holding an empty Vector.
            this.options = list;

        reader.M();
    }


}
