package app.model;

/**
 * Generic node sink.
 *
 */
public interface NodeSink {

	/**
	 * Add all elements in the given node collection.
	 *
	 * @param collection the element.
	 */
	public void addAll(NodeCollection collection);

}
