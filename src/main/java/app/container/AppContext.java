package app.container;

import java.util.Enumeration;

/**
 * Context shared by the application services: file paths and attributes.
 */

public interface AppContext
{
	//
	// Context and files
	//

	String getRealPath(String path);

	/**
	 * Returns the MIME type registered for the given name.
	 */
	String getMimeType(String mime);
	
	//
	// Context Parameters
	//

	/**
	 * @return the attribute stored under the name
	 */
	Object getAttribute(String name);

	/**
	 * @return the names of the context attributes
	 */
	Enumeration getAttributeNames(); 

	/**
	 * Add an attribute.
	 * @param key name of the attribute
	 * @param value a service object
	 */
	void setAttribute(String key, Object value);

	default void put(String key, Object value) {
		setAttribute(key, value);
	}
}
