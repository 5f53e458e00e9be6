/*
 * Immutable span from a start date to that start plus a tolerance in milliseconds. Comparisons
 * look only at start dates: contains means this window starts strictly earlier and intersects
 * means strictly later. A null other gives true for contains and false for intersects.
 */
package finder;

import java.util.Date;

import app.push2.DateSpanCheck;

public class TimeWindow implements DateSpanCheck {
	
	public final Date start;
	public final Date end;
	public final long tolerance;
	
	
	public TimeWindow(Date start, long tolerance) {
		
		this.start = start;
		this.tolerance = tolerance;
		this.end = new Date(start.getTime() + tolerance);
	}


	@Override
	public boolean overlaps(long stamp, long fuzz) {
		
		long wallStart = start.getTime();
		long wallEnd = end.getTime();
		// Start 1000, end 1500 and fuzz 100 accept stamps from 900 to 1600 inclusive.
		return (wallStart - fuzz) <= stamp && stamp <= (wallEnd + fuzz);
	}
	

	@Override
	public Date getStart() {
		
		return start;
	}

	@Override
	public boolean contains(DateSpanCheck other) {
		
		if(other == null)
			return true;

		return getStart().before(other.getStart());
	}

	@Override
	public boolean intersects(DateSpanCheck other) {
		
		if(other == null)
			return false;
				
		return getStart().after(other.getStart());
	}

	@Override
	public Date getEnd() {
		
		return end;
	}
}
