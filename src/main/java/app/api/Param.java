package app.api;

import java.util.Map;

/**
 * One named parameter of a parameter set, loaded from a decoded query.
 */
public interface Param {

    /** Loads the value under this param's name; false when it is missing or refused. */
    boolean load(Map in);

    String getName();

    boolean setValue(String value);

    Param copy();
}
