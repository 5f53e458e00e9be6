package app.model;

import tree.Style;

import java.util.Iterator;

/**
 * Iterator over {@link Style} objects. Special methods return the Style objects themselves.
 *
 */
public interface NodeIterator extends Iterator{

	/**
	 * Return the next Style object in the collection.
	 * @return the node.
	 */
    public Style nextNode();

}
