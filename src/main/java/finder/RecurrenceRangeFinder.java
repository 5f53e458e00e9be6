/*
 * Turns a timed source's recurrence into a time window that lasts for the source's duration. Each
 * query registers a fresh RuleBuilder with the source, whose callbacks pick the rule type and
 * bounds, and then builds the rule. startRange asks the rule for the latest occurrence not after
 * the search point, and endRange for the earliest one not before it. The search point is the
 * baseline, or the current slot's start when that lies later.
 */
package finder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.schedule.CounterControl;
import app.schedule.DateEventSink;
import app.schedule.DateWindow;
import app.schedule.TimedSource;
import app.push2.DateRangeFactory;
import app.push2.DateSpanCheck;
import recurrence.RecurrenceRule;

public class RecurrenceRangeFinder implements DateRangeFactory {

	public final TimedSource source;
	
	
	public RecurrenceRangeFinder(TimedSource source) { 
		
		this.source = source;
	}
	
	
	@Override
	public DateSpanCheck startRange(Date baseline) {
		
		if(baseline == null)
			return null;
				
		Calendar cal = new GregorianCalendar();
		cal.setTime(baseline);
		// A baseline of 09:00 with a slot starting at 10:00 searches from 10:00; a slot starting
		// at 08:00, or no slot, keeps 09:00.
		cal.setTime(source.getCurrentSlot() != null && 
				source.getCurrentSlot().getStart() != null && source.getCurrentSlot().getStart().after(baseline) ? source.getCurrentSlot().getStart(): baseline);
		
		RuleBuilder builder = new RuleBuilder();
		// addListener must report the recurrence before it returns, since build runs right after;
		// if nothing is reported, the result is null.
		source.addListener(builder);
		
		DateWindow rule = builder.build();
		Date entry = rule != null ? rule.getStart(cal.getTime()): null;
		return entry != null ? new TimeWindow(entry, source.getDuration()): null;
	}

	@Override
	public DateSpanCheck endRange(Date baseline) {
		
		if(baseline == null)
			return null;
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(baseline);
		// The next start is searched from the current slot's start when it lies after baseline.
		cal.setTime(source.getCurrentSlot() != null && 
				source.getCurrentSlot().getStart() != null && source.getCurrentSlot().getStart().after(baseline) ? source.getCurrentSlot().getStart(): baseline);
		
		RuleBuilder builder = new RuleBuilder();
		source.addListener(builder);
		
		DateWindow rule = builder.build();
		Date exit = rule != null ? rule.getEnd(cal.getTime()): null;
		// The window starts at the found occurrence, not at the baseline.
		return exit != null ? new TimeWindow(exit, source.getDuration()): null;
	}
	
	
	/**
	 * Each recurrence callback replaces the rule, so the last one reported wins; onToggle is
	 * ignored.
	 */
	public class RuleBuilder implements DateEventSink {

		public DateWindow rule;
		public Date startDate;
		public Date endDate;
		

		public DateWindow build() {
			
			// The first date given to onRangeChanged becomes the rule's lower bound and the second
			// its upper bound. Without that callback both stay null and the rule is unbounded.
			if(rule != null)
				rule.setRange(endDate, startDate);
			return rule;
		}

		@Override
		public void onEndField(Calendar start, int interval) {
			
			rule = new RecurrenceRule.YearlyRule(start, interval);
		}

		@Override
		public void onFieldAdd(Calendar start, int interval) {
			
			rule = new RecurrenceRule.MonthlyRule(start, interval);
		}

		@Override
		public void onFieldSet(Calendar start, int interval) {
			
			rule = new RecurrenceRule.DailyRule(start, interval);
		}

		@Override
		public void onFieldStep(Calendar start, int interval, CounterControl set) {
			
			rule = new RecurrenceRule.WeeklyRule(start, interval, set);
		}

		@Override
		public void onRangeChanged(Date end, Date start) {
			
			this.startDate = start;
			this.endDate = end;
		}

		@Override
		public void onStartField(Calendar time, int currentDay) {
			
			rule = new RecurrenceRule.MonthlyByWeekdayRule(time, currentDay);
		}

		@Override
		public void onTick(Calendar currentDay) {
			
			rule = new RecurrenceRule.SingleDateRule(currentDay);
		}

		@Override
		public void onToggle(boolean start, long stamp) {
			
			// nothing to do
		}
	}
}
