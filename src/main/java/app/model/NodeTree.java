package app.model;

import java.util.Iterator;

/**
 * Interface for a collection of {@link NodeBucket} 
 * objects.
 *
 */
public interface NodeTree extends NodeCollection {

    /**
     * This is an iterator which iterates over {@link NodeTreeEntry}
     * objects.
     * @see NodeTreeEntry
     */
    public interface NodeTreeIterator extends Iterator {

        /**
         * Returns the next element.
         * @return the next element.
         */
        public NodeTreeEntry nextEntry();
    }

    /**
     * A single entry.
     */
    public interface NodeTreeEntry {

        /**
         * Returns the key for this entry.
         * @return the key.
         */
        public int key();

        /**
         * Returns the value for this entry.
         * @return the bucket.
         */
        public NodeBucket bucket();
    }

    /**
     * Returns the bucket for a key.
     * @param key The key.
     * @return The bucket of elements or null.
     */
    public NodeBucket nodeAt(int key);

    /**
     * Returns an iterator over the entries.
     * @return the entry iterator.
     */
    public NodeTreeIterator entries();

    /**
	 * Return the index for this node collection.
	 * @return see method.
	 */
	public NodeIndex index();

	/**
	 * Return an entry iterator for this node collection.
	 * @return see method.
	 */
  	public NodeTreeIterator entryIterator();
	
}
