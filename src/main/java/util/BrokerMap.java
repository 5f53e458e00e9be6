package util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A synchronized table keyed by int ids (category, group or level ids).
 */
public class BrokerMap {

    public final Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();

    public Object put(int key, Object value) {
        return table.put(key, value);
    }

    public Object putById(int key, Object value) {
        return put(key, value);
    }

    public Object get(int key) {
        return table.get(key);
    }

    public Object getById(int key) {
        return get(key);
    }

    public Object getGroup(int key) {
        return get(key);
    }

    /** Tells whether the key is in the table. */
    public boolean contains(int key) {
        return table.containsKey(key);
    }

    public boolean containsKey(int key) {
        return contains(key);
    }

    public Enumeration<Integer> keys() {
        return table.keys();
    }

    public Enumeration<Object> elements() {
        return table.elements();
    }

    public int size() {
        return table.size();
    }

    public void clear() {
        table.clear();
    }
}
