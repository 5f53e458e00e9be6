package app.server;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import app.http.Dispatcher;
import app.http.HttpRequest;

/**
 * HttpRequest view over a session's Request. Parameters come from the request data and attributes
 * come from map.
 */
public class SessionRequest implements HttpRequest {

    public Request sessionData;
    public String sessionId;
    public Dispatcher store;
    /**
     * Starts null. Attribute lookups then return null and the names are empty.
     */
    public Map map;

    public SessionRequest(DispatcherHolder service,Request info,String id) {
        // The dispatcher is fetched once, with a null argument.
        store = service.getDispatcher(null);
        this.sessionData = info;
        this.sessionId = id;
    }

  /**
   * Returns the value of a request attribute.
   * @param s the name of the attribute we want to retrieve
   * @return the value of the attribute
   */
  @Override
  public Object getAttribute(String s) {
      return map==null?null:map.get(s);
  }

    /**
     * Returns an enumeration of names of the request attributes.
     */
    @Override
    public Enumeration getAttributeNames() {
        return map==null?new EmptyEnumeration():Collections.enumeration(map.keySet());
    }

  /**
   * Returns a request parameter.
   *
   * @param s the name of the parameter we seek for value
   * @return the value of the parameter or null
   */
  @Override
  public String getParameter(String s) {
    // A multi-valued parameter yields only its first value.
    return sessionData.parameters==null?null:sessionData.parameters.getFirst(s);
  }

  /**
   * Return an enumeration of the parameter names
   *
   * @return an enumeration of parameter names
   */
  @Override
  public Enumeration getParameterNames() {
      return (sessionData.parameters==null)?new EmptyEnumeration():sessionData.parameters.keys();
  }

  /**
   * nextElement returns null instead of throwing NoSuchElementException.
   */
  public static final class EmptyEnumeration implements Enumeration {
    public EmptyEnumeration() {}

    @Override
    public boolean hasMoreElements() {
      return false;
    }

    @Override
    public Object nextElement() {
      return null;
    }
  }
}
