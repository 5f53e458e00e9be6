/*
 * Reads an item rule from XML attributes: id, key, optional and the tids pairs, plus two
 * comma-separated id lists, ats and dts, parsed into int arrays. getValue resolves through the
 * inherited pair mapping.
 */
package app.query;

import app.layout.Slot;
import binding.ParseException2;
import java.util.StringTokenizer;
import xml.ElementReader;

public class ItemRule extends PairMapping implements Slot {

    /**
     * Both arrays stay null unless the matching attribute is present and non-empty.
     */
    public int[] attributeIds;
    public int[] dateIds;
    public String key;

    public ItemRule() {
        this.attributeIds = null;
        this.dateIds = null;
    }

    static public ItemRule create(ElementReader reader) {
        return new ItemRule();
    }

    @Override
    public int getValue(int src) {
        return findValue(src);
    }

    public final void readItem(ElementReader reader) throws ParseException2 {
        reader.push(this);

            this.id = reader.getIntAttribute(null, "id");
            // key uses getAttribute, unlike the reads around it that go through
            // getOptionalAttribute with a null default.
            this.key = reader.getAttribute(null, "key");
            this.optional = reader.getBooleanAttribute(null, "optional", false);
            this.parsePairs(reader.getOptionalAttribute(null, "tids", null));
            this.parseAttributeIds(reader.getOptionalAttribute(null, "ats", null));
            this.parseDateIds(reader.getOptionalAttribute(null, "dts", null));

        reader.pop();
    }

    public void parseAttributeIds(String value) {
        // A null or empty value leaves attributeIds unchanged, so an absent ats attribute keeps it
        // null.
        if (value != null && value.length() > 0) {

            // With no character 44 in the value, the whole string is parsed as one int; otherwise
            // StringTokenizer splits on commas. Empty tokens are skipped, so "3,,7" gives {3, 7}
            // and "," gives an empty array. Integer.valueOf does not trim, so "3, 7" throws
            // NumberFormatException.
            if (value.indexOf(44) == -1) {
                this.attributeIds = new int[1];
                this.attributeIds[0] = Integer.valueOf(value).intValue();

            } else {
                StringTokenizer t = new StringTokenizer(value, ",");
                this.attributeIds = new int[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                   this.attributeIds[i++] = Integer.valueOf(t.nextToken()).intValue();
                }
            }
        }
    }

    public void parseDateIds(String value) {
        // Same parsing rules as parseAttributeIds, writing dateIds instead.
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
