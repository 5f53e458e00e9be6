package app.server;

/**
 * A request URL, as served, with its decoded query parameters.
 */
public class Request {

    /** The URL as asked for, query included. */
    public String url;
    public StringMultiMap parameters;
}
