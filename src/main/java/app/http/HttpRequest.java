package app.http;

import java.util.Enumeration;

/**
 * A request handed to a servlet: its URL parameters and its attributes.
 */
public interface HttpRequest {

    String getParameter(String name);

    Enumeration getParameterNames();

    Object getAttribute(String name);

    Enumeration getAttributeNames();
}
