/*
 * Fixed-capacity position track. add appends a position and, once capacity is reached, drops the
 * oldest one first, so the vector keeps the most recent positions in arrival order.
 */
package app.location2;

import com.briravio.portal.userlocator.IPosition;

import java.util.NoSuchElementException;
import java.util.Vector;

import location.Track;

public class PositionBuffer implements Track {

	public Vector<IPosition> positions;

	public int capacity;

	public int count = 0;

	public PositionBuffer(int capacity) {
		this.positions = new Vector<>(capacity);
		this.capacity = capacity;
	}

	@Override
	public IPosition getCurrentPosition() {
		try {
			// Returns null when the buffer is empty.
			return positions.lastElement();
		} catch (NoSuchElementException ex) {
			return null;
		}
	}

	@Override
	public IPosition getPosition(int index) {
		return positions.elementAt(index);
	}

	@Override
	public int size() {
		return positions.size();
	}

	public void add(IPosition p) {
		// With capacity 3 holding A, B and C, adding D removes A and leaves B, C, D.
		if (count == capacity) {
			positions.remove(0);
			count--;
		}
		positions.addElement(p);
		count++;
	}

}
