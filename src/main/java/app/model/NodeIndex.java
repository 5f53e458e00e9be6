package app.model;

/**
 * Node sink that can provide the bucket for a key.
 *
 */
public interface NodeIndex extends NodeSink {
	
	/**
	 * Return the bucket for a key. 
	 * 
	 * @param key The key.
	 * @return The bucket instance.
	 */
	public NodeBucket bucketAt(int key);

	default NodeBucket at(int key) {
		return bucketAt(key);
	}

	default NodeBucket group(int key) {
		return bucketAt(key);
	}
	
}
