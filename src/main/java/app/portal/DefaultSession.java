/*
 * A BaseSession built with a null GPS position transformer.
 */
package app.portal;

import app.location2.LocationSource;

public class DefaultSession extends BaseSession {
    public DefaultSession(LocationSource src) {
        super(src, null);
    }
}
