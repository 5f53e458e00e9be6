package location;

import com.briravio.portal.userlocator.IPosition;

/**
 * The recorded positions of a moving object.
 */
public interface Track
{
	/**
	 * Positions in a track are read by index, from 0 to size() minus 1.
	 */
	IPosition getCurrentPosition();

	default IPosition getLastPosition() {
		return getCurrentPosition();
	}

	int size();

	IPosition getPosition(int index);
}
