package location;

/**
 * Gives access to tracks by channel.
 */

public interface PositionTracker
{
	String getName();

	/**
	 * Returns the track recorded for the given channel.
	 */
	Track getChannel(int channelPoint);

	default Track getTrack(int channelPoint) {
		return getChannel(channelPoint);
	}

	void stop();
}
