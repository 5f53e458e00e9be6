/*
 * Track backed by a public Vector of positions that callers fill directly.
 */
package app.location;

import com.briravio.portal.userlocator.IPosition;

import location.Track;

import java.util.Vector;

public final class LocationList implements Track
{
	public Vector positions;
	public String name;

	public LocationList(String name)
	{
		this.name = name;
		positions = new Vector();
	}

	@Override
	public IPosition getCurrentPosition()
	{
		// The first element counts as current, and an empty list gives null. getPosition gives
		// null past the end, while a negative index makes Vector throw.
		return positions.isEmpty() ? null : (IPosition) positions.get(0);
	}

	@Override
	public IPosition getPosition(int i)
	{
		return i >= positions.size() ? null : (IPosition) positions.get(i);
	}

	@Override
	public int size()
	{
		return positions.size();
	}

}
