package location;

/**
 * Delivers a position tracker.
 */

public interface TrackerProvider
{
	/**
	 * Hands out the tracker that this provider supplies.
	 */
	PositionTracker getTracker();

	default PositionTracker getPositionTracker() {
		return getTracker();
	}
}
