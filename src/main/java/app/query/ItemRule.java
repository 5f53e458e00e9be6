package app.query;

import app.layout.Slot;
import java.util.StringTokenizer;

public class ItemRule extends Mapping implements Slot {

    public int[] attributeIds;
    public int[] dateIds;
    public String key;

    public ItemRule() {
        this.attributeIds = null;
        this.dateIds = null;
    }

    static public ItemRule create(u8.b_2 reader) {
        return new ItemRule();
    }

    @Override
    public int getValue(int src) {
        return findValue(src);
    }

    public final void readItem(u8.b_2 reader) throws t8.f_2 {
        reader.N(this);

            this.id = reader.l(null, "id");
            this.key = reader.n(null, "key");
            this.optional = reader.i(null, "optional", false);
            this.parsePairs(reader.o(null, "tids", null));
            this.parseAttributeIds(reader.o(null, "ats", null));
            this.parseDateIds(reader.o(null, "dts", null));

        reader.M();
    }

    public void parseAttributeIds(String value) {
        // A null or empty value leaves attributeIds unchanged, which is null after construction.
        if (value != null && value.length() > 0) {

            // 44 is the char code of ','. With no comma, the whole value is one integer, so "7"
            // gives {7}.
            if (value.indexOf(44) == -1) {
                this.attributeIds = new int[1];
                this.attributeIds[0] = Integer.valueOf(value).intValue();

            } else {
                // StringTokenizer skips empty tokens, so "3,,5" gives {3,5} and "," gives an empty
                // array. A token with spaces or letters throws NumberFormatException.
                StringTokenizer t = new StringTokenizer(value, ",");
                this.attributeIds = new int[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                   this.attributeIds[i++] = Integer.valueOf(t.nextToken()).intValue();
                }
            }
        }
    }

    /**
     * Same rules as parseAttributeIds: null or empty input leaves dateIds unchanged, and "," gives
     * an empty array.
     */
    public void parseDateIds(String value) {
        if (value != null && value.length() > 0) {

            if (value.indexOf(44) == -1) {
                this.dateIds = new int[1];
                this.dateIds[0] = Integer.valueOf(value).intValue();

            } else {
                StringTokenizer t = new StringTokenizer(value, ",");
                this.dateIds = new int[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                   this.dateIds[i++] = Integer.valueOf(t.nextToken()).intValue();
                }
            }
        }
    }


}
