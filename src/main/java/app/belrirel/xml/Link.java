/*
 * Hyperlink item read with href, title and extra, where title and extra default to null. Its
 * content, and so its equality, is the href alone.
 */
package app.belrirel.xml;

import java.io.Serializable;
import binding.ParseException2;
import tree.Text;
import xml.ElementReader;

public class Link implements Text, Serializable {
    public String href;
    public String title;
    public String extra;

    public static Link create(ElementReader reader) {
        return new Link();
    }

    @Override
    public String getContent() {
        return this.href;
    }

    @Override
    public boolean equals(Object obj) {
        // After an identity check, any Text with equal content counts as equal: a Link with href
        // "a" equals any Text whose getContent is "a", and two null contents are also equal.
        if (super.equals(obj)) {
            return true;
        } else {
            if (obj instanceof Text) {
                Text link = (Text)obj;
                if (this.getContent() == null) {
                    return link.getContent() == null;
                }

                if (this.getContent().equals(link.getContent())) {
                    return true;
                }
            }

            return false;
        }
    }

    public final void readFields(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.href = reader.readString(null, "href");
        this.title = reader.readStringOrDefault(null, "title", null);
        this.extra = reader.readStringOrDefault(null, "extra", null);
        reader.endObject();
    }
}
