package app.model;

import tree.Style;

/**
 * Bucket of node objects for a single key.
 *
 *
 */
public interface NodeBucket {

	/**
	 * Return the filter for this node bucket.
	 * @return see method.
	 */
    public NodeFilter filter();

    default NodeFilter nodeFilter() {
        return filter();
    }

    default NodeFilter nodes() {
        return filter();
    }

    /**
     * Returns the object count in this collection.
     * @return the object count.
     */
    public int size();

    /**
     * Return the element at the given position.
     * @param index The position.
     * @return The element.
     */
    public Style nodeAt(int index);

}
