/*
 * Merges several recurrence finders, one per timed source, into a single range factory. startRange
 * asks every finder and keeps the window whose start is latest, while endRange keeps the one whose
 * start is earliest. Finders returning null are passed over, and null comes back when all of them
 * do.
 */
package finder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.schedule.TimedSource;
import app.push2.DateRangeFactory;
import app.push2.DateSpanCheck;

public class CompositeRangeFinder implements DateRangeFactory {

	public final List finders;
	
	
	/**
	 * Every list element must be a TimedSource, or the cast throws ClassCastException.
	 */
	public CompositeRangeFinder(List masks) {
		
		finders = new ArrayList();
		
		for(int i = 0; i < masks.size(); i++)
			finders.add(new RecurrenceRangeFinder((TimedSource)masks.get(i)));
	}
	
	
	@Override
	public DateSpanCheck startRange(Date baseline) {
		
		DateSpanCheck selected = null;
		if(baseline == null)
			return null;
				
		for(int i = 0; i < finders.size(); i++) {
			
			DateRangeFactory finder = (DateRangeFactory)finders.get(i);
			DateSpanCheck check = finder.startRange(baseline);
			
			// contains and intersects compare strictly, so when starts are equal the earlier
			// finder's window is kept.
			if(check != null && (selected == null || selected.contains(check)))
				selected = check;
		}
		
		return selected;
	}

	@Override
	public DateSpanCheck endRange(Date baseline) {
		
		DateSpanCheck selected = null;
		if(baseline == null)
			return null;
		
		for(int i = 0; i < finders.size(); i++) {
			
			DateRangeFactory finder = (DateRangeFactory)finders.get(i);
			DateSpanCheck check = finder.endRange(baseline);
			
			// intersects holds when the kept window starts after the candidate, so windows
			// starting at 10:00 and then 09:00 leave the 09:00 one.
			if(check != null && (selected == null || selected.intersects(check))) 
				selected = check;
		}
		
		return selected;
	}
	
	public DateSpanCheck findPreviousFromNow() {
		
		return endRange(new Date());
	}
	
	public DateSpanCheck findNextFromNow() {
		
		return startRange(new Date());
	}
}
