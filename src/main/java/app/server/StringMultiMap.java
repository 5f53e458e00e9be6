/*
 * Maps each string key to an ArrayList of values in insertion order. put appends, so duplicate
 * values are kept, and getFirst returns the earliest value, or null for an unknown key.
 */
package app.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringMultiMap {
    public Map values;

    public StringMultiMap() {
        values = new HashMap();
    }

    public String getFirst(String key) {
        List lst = (List)values.get(key);
        // A list is created only inside put, just before a value is added, so get(0) never meets
        // an empty list.
        return lst!=null?(String)lst.get(0):null;
    }

    public Enumeration keys() {
        return Collections.enumeration(values.keySet());
    }

    public void put(String key, String string) {
        List lv = (List)values.get(key);
        if (lv==null) {
            lv = new ArrayList();
            values.put(key, lv);
        }
        lv.add(string);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Enumeration en = Collections.enumeration(values.keySet());
        while(en.hasMoreElements()) {
            Object key = en.nextElement();
            // Entries are appended with no separator between them, so keys a and b give output
            // like "a:[1, 2]b:[3]", in HashMap order.
            buf.append(key + ":" + values.get(key));
        }
        return buf.toString();
    }
}
