package app.model;

import request.Request;

/**
 * Collection of {@link Style} node objects.
 *
 */
public interface NodeCollection extends Request {

	/**
	 * Return the number of nodes in the collection.
	 *
	 * @return the number of nodes.
	 */
    public int size();

	/**
	 * Return an iterator for this node collection.
	 * @return see method.
	 */
    public NodeIterator iterator();

}
