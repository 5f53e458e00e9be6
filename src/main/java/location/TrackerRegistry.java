package location;

/**
 * Finds a tracker provider by the name it was registered under.
 */
public interface TrackerRegistry
{
	/**
	 * @param name name of the provider
	 * @return a service provider
	 */
	TrackerProvider find(String name);

	default TrackerProvider lookup(String name) {
		return find(name);
	}

	default TrackerProvider forVersion(String name) {
		return find(name);
	}
}
