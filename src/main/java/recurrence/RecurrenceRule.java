/*
 * Recurring dates anchored at a start calendar, where each subclass defines one step back or
 * forward. getStart walks from a clone of the anchor to the latest occurrence not after the search
 * time, and getEnd to the earliest not before it, so the anchor itself never moves. Optional min
 * and max bounds, set by setRange, clamp the search time and turn results outside them into null.
 * Each query costs one step per period between the anchor and the search time.
 */
package recurrence;

import java.util.Calendar;
import java.util.Date;

import app.schedule.CounterControl;
import app.schedule.DateWindow;

public abstract class RecurrenceRule implements DateWindow {

	/**
	 * A null bound leaves that side open.
	 */
	public Date minDate;
	public Date maxDate;
	public final Calendar start;
	
	
	public RecurrenceRule(Calendar start) {
		
		this.start = start;
	}
	
	
	@Override
	public Date getStart(Date afterWall) {
		
		// no intersection
		if(minDate != null && afterWall.before(minDate))
			return null;
		
		// A search past maxDate is capped there, giving the last occurrence not after it.
		Date afterTime = (maxDate != null && afterWall.after(maxDate)) ? maxDate : afterWall;
		Calendar cal = (Calendar)start.clone();
		
		// For a daily rule anchored at day 10 08:00 and a search at day 7 12:00, the walk steps to
		// days 9, 8 and 7 at 08:00 and stops, since 12:00 is not before that.
		if(afterTime.before(cal.getTime())) {
			do {
				
				stepBack(cal);
			}
			while(afterTime.before(cal.getTime()));
			Date startDate = cal.getTime();
			return (minDate == null || ! startDate.before(minDate)) ? startDate : null;
		}
		
		// This loop takes at least one step even on an exact hit, which the step back below
		// undoes. With a daily anchor at day 10 08:00 and a search at day 12 09:00, it moves
		// forward to day 13 08:00, then back to day 12 08:00.
		do {
			
			stepForward(cal);
		}
		while(afterTime.after(cal.getTime()));
		// The forward loop stops on the first occurrence at or past afterTime; past it, one step back
		// gives the one before it, and an exact hit is itself the occurrence.
		if(afterTime.before(cal.getTime()))
			stepBack(cal);
		
		Date startDate = cal.getTime();
		return (minDate == null || ! startDate.before(minDate)) ? startDate : null;
	}
	
	@Override
	public void setRange(Date minWall, Date maxWall) {
		
		minDate = minWall;
		maxDate = maxWall;
	}
	
	@Override
	public Date getEnd(Date after) {
		
		// no intersection
		if(maxDate != null && after.after(maxDate))
			return null;
		
		// A search before minDate starts from minDate instead.
		Date afterTime = (minDate != null && after.before(minDate)) ? minDate : after;

		Calendar cal = (Calendar)start.clone();
		
		// The forward loop stops on the first occurrence at or after the search time, which is the
		// answer.
		if(afterTime.after(cal.getTime())) {
			do {
				
				stepForward(cal);
			}
			while(afterTime.after(cal.getTime()));
		}
		else {
			do {
				
				stepBack(cal);
			}
			while(afterTime.before(cal.getTime()));
			// The backward loop overshoots to an occurrence not after afterTime; unless it is an
			// exact hit, one step forward gives the next one.
			if(afterTime.after(cal.getTime()))
				stepForward(cal);
		}

		Date endDate = cal.getTime();
		return (maxDate == null || ! endDate.after(maxDate)) ? endDate : null;
	}

	public abstract void stepBack(Calendar dt);
	public abstract void stepForward(Calendar dt);
	
	public static class SingleDateRule extends RecurrenceRule {
		
		public SingleDateRule(Calendar start) {
			
			super(start);
		}

		/**
		 * Returns the single date when the search is at or after it, else null; the bounds are
		 * ignored.
		 */
		@Override
		public Date getStart(Date afterWall) {
			
			return afterWall.before(start.getTime()) ? null : start.getTime();
		}
		
		@Override
		public Date getEnd(Date after) {
			
			return after.after(start.getTime()) ? null : start.getTime();
		}
		
		/**
		 * The steps are empty. Because getStart and getEnd are overridden, the base walks, which
		 * could not advance with these steps, are not used here.
		 */
		@Override
		public void stepBack(Calendar dt) {
			
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
		}
	}
	
	public static class DailyRule extends RecurrenceRule {
		
		public final int interval;
		
		public DailyRule(Calendar start, int intervalInDays) {
			
			super(start);
			// A zero or negative step would keep the walks in getStart and getEnd from ever
			// reaching the search time.
			if(intervalInDays <= 0)
				throw new IllegalArgumentException("intervalInDays must be > 0");
			
			interval = intervalInDays;
		}

		@Override
		public void stepBack(Calendar dt) {
			
			dt.add(Calendar.DAY_OF_YEAR, -interval);
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
			dt.add(Calendar.DAY_OF_YEAR, interval);
		}
	}
	
	public static class WeeklyRule extends RecurrenceRule {
		
		public final int weeks;
		public final CounterControl weekSet;
		
		
		public WeeklyRule(Calendar start, int intervalInWeeks, CounterControl weekBitSet) {
			
			super(start);
			if(intervalInWeeks <= 0)
				throw new IllegalArgumentException("intervalInWeeks must be > 0");
			
			weeks = intervalInWeeks;
			weekSet = weekBitSet;
		}

		@Override
		public void stepBack(Calendar dt) {
			
			int lastWeek = dt.get(Calendar.WEEK_OF_YEAR);
			
			// decrement gives the number of days back to the previous weekday in the set. When
			// that lands in another WEEK_OF_YEAR, weeks minus one further weeks are skipped. With
			// a two-week interval and only Monday set, a Monday moves back 7 days, crosses a week
			// and then moves back 7 more.
			dt.add(Calendar.DAY_OF_YEAR, -weekSet.decrement(dt.get(Calendar.DAY_OF_WEEK)));
			
			int currentWeek = dt.get(Calendar.WEEK_OF_YEAR);
			
			// skip the weeks in between when a week boundary was crossed
			if(weeks > 1 && lastWeek != currentWeek)
				dt.add(Calendar.WEEK_OF_YEAR, 1 - weeks);
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
			int lastWeek = dt.get(Calendar.WEEK_OF_YEAR);
			
			dt.add(Calendar.DAY_OF_YEAR, weekSet.increment(dt.get(Calendar.DAY_OF_WEEK)));
			
			int currentWeek = dt.get(Calendar.WEEK_OF_YEAR);
			
			// skip the weeks in between when a week boundary was crossed
			if(weeks > 1 && lastWeek != currentWeek)
				dt.add(Calendar.WEEK_OF_YEAR, weeks - 1);
		}
	}
	
	public static class MonthlyRule extends RecurrenceRule {
		
		public final int interval;
		
		public MonthlyRule(Calendar start, int intervalInMonths) {
			
			super(start);
			if(intervalInMonths <= 0)
				throw new IllegalArgumentException("intervalInMonths must be > 0");
			
			interval = intervalInMonths;
		}

		@Override
		public void stepBack(Calendar dt) {
			
			int day = dt.get(Calendar.DATE);
			// A month that lacks the day is skipped: the loop stays on its first day and steps
			// again until the day of month holds.
			do {
				
				// Moving to day 1 first keeps add from clamping a late day onto a shorter month's
				// last day.
				dt.set(Calendar.DATE, 1);
				dt.add(Calendar.MONTH, -interval);
				if(day <= dt.getActualMaximum(Calendar.DATE))
					dt.set(Calendar.DATE, day);
			}
			while(dt.get(Calendar.DATE) != day);
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
			int day = dt.get(Calendar.DATE);
			// Starting from day 31 with interval 1, a 30-day month is passed over: the loop lands
			// on its 1st, finds the day missing and moves on to the next month's 31st.
			do {
				
				dt.set(Calendar.DATE, 1);
				dt.add(Calendar.MONTH, interval);
				if(day <= dt.getActualMaximum(Calendar.DATE))
					dt.set(Calendar.DATE, day);
			}
			while(dt.get(Calendar.DATE) != day);
		}
	}
	
	public static class MonthlyByWeekdayRule extends RecurrenceRule {
		
		public final int interval;
		
		public MonthlyByWeekdayRule(Calendar start, int intervalInMonths) {
			
			super(start);
			if(intervalInMonths <= 0)
				throw new IllegalArgumentException("intervalInMonths must be > 0");
			
			interval = intervalInMonths;
		}

		@Override
		public void stepBack(Calendar dt) {
			
			// Keeps the ordinal weekday, such as the second Tuesday, in the target month; if the
			// resolved day of week differs, it throws.
			int numWeek = dt.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			int weekDay = dt.get(Calendar.DAY_OF_WEEK);
			dt.add(Calendar.MONTH, -interval);
			dt.set(Calendar.DAY_OF_WEEK, weekDay);
			dt.set(Calendar.DAY_OF_WEEK_IN_MONTH, numWeek);
			
			if(dt.get(Calendar.DAY_OF_WEEK) != weekDay)
				throw new UnsupportedOperationException("Impossible to decrement calendar (DAY_OF_WEEK_IN_MONTH)");
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
			int numWeek = dt.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			int weekDay = dt.get(Calendar.DAY_OF_WEEK);
			dt.add(Calendar.MONTH, interval);
			dt.set(Calendar.DAY_OF_WEEK, weekDay);
			dt.set(Calendar.DAY_OF_WEEK_IN_MONTH, numWeek);
			
			if(dt.get(Calendar.DAY_OF_WEEK) != weekDay)
				throw new UnsupportedOperationException("Impossible to increment calendar (DAY_OF_WEEK_IN_MONTH)");
		}
	}
	
	public static class YearlyRule extends RecurrenceRule {
		
		public final int interval;
		
		public YearlyRule(Calendar start, int intervalInYears) {
			
			super(start);
			if(intervalInYears <= 0)
				throw new IllegalArgumentException("intervalInYears must be > 0");
			
			interval = intervalInYears;
		}

		@Override
		public void stepBack(Calendar dt) {
			
			int month = dt.get(Calendar.MONTH);
			int day = dt.get(Calendar.DAY_OF_MONTH);
			// Adding years can clamp a leap day to the 28th, and setting day 29 in a non-leap
			// February resolves into March. The loop therefore repeats until it reaches a leap
			// year that holds the day.
			do {
				
				dt.add(Calendar.YEAR, -interval);
				dt.set(Calendar.MONTH, month);
				dt.set(Calendar.DAY_OF_MONTH, day);
			}
			while(dt.get(Calendar.MONTH) != month || dt.get(Calendar.DAY_OF_MONTH) != day);
		}
		
		@Override
		public void stepForward(Calendar dt) {
			
			int month = dt.get(Calendar.MONTH);
			int day = dt.get(Calendar.DAY_OF_MONTH);
			do {
				
				dt.add(Calendar.YEAR, interval);
				dt.set(Calendar.MONTH, month);
				dt.set(Calendar.DAY_OF_MONTH, day);
			}
			while(dt.get(Calendar.MONTH) != month || dt.get(Calendar.DAY_OF_MONTH) != day);
		}
	}
}
