/*
 * Set of weekdays stored modulo 7 in a BitSet and filled by reset. increment and decrement return
 * the distance in days, from 1 to 7, to the next or previous weekday in the set, or -1 when the
 * set is empty. A distance of 7 means only the same weekday qualifies.
 */
package recurrence;

import java.util.BitSet;

import app.schedule.CounterControl;

public class WeekBitSet implements CounterControl {
	
	public final BitSet weekSet; 
	
	
	public WeekBitSet() {
		
		weekSet = new BitSet();
	}
	

	@Override
	public int increment(int weekDay) {
		
		for(int i = 1; i <= 7; i++) {
			if(contains(weekDay + i))
				return i;
		}
		return -1;
	}
	
	@Override
	public int decrement(int weekDay) {
		
		for(int i = 1; i <= 7; i++) {
			if(contains(weekDay - i))
				return i;
		}
		return -1;
	}
	
	@Override
	public void reset(int weekDay) {
		
		weekSet.set(normalize(weekDay), true);
	}

	public boolean contains(int weekDay) {
		
		return weekSet.get(normalize(weekDay));
	}
	
	public final int normalize(int weekDay) {
		
		// Java's % keeps the sign, so -1 becomes 6, and 7 shares bit 0 with 0.
		int m = weekDay % 7;
		return m >= 0 ? m: m + 7;
	}
}
