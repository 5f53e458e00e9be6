/*
 * A Dispatcher whose only state is an untyped HashMap of values, empty at construction.
 */
package app.server;

import java.util.HashMap;
import java.util.Map;

import app.http.Dispatcher;

public class AttributeMap implements Dispatcher {

    public Map values;

    public AttributeMap() {
        this.values = new HashMap();
    }
}
