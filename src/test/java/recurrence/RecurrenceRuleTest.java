package recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class RecurrenceRuleTest {

    private static Calendar day(int year, int month, int date) {
        return new GregorianCalendar(year, month, date, 10, 0);
    }

    @Test
    public void dailyRuleGivesOccurrencesAroundAMoment() {
        RecurrenceRule rule = new RecurrenceRule.DailyRule(day(2024, Calendar.JANUARY, 1), 3);
        Date moment = day(2024, Calendar.JANUARY, 8).getTime();
        assertEquals(day(2024, Calendar.JANUARY, 7).getTime(), rule.getStart(moment));
        assertEquals(day(2024, Calendar.JANUARY, 10).getTime(), rule.getEnd(moment));
        // an occurrence at the moment itself is the latest one not after it
        assertEquals(day(2024, Calendar.JANUARY, 7).getTime(), rule.getStart(day(2024, Calendar.JANUARY, 7).getTime()));
    }

    @Test
    public void rangeBoundsCutOccurrences() {
        RecurrenceRule rule = new RecurrenceRule.DailyRule(day(2024, Calendar.JANUARY, 1), 1);
        rule.setRange(day(2024, Calendar.JANUARY, 5).getTime(), day(2024, Calendar.JANUARY, 9).getTime());
        assertNull(rule.getStart(day(2024, Calendar.JANUARY, 3).getTime()));
        assertNull(rule.getEnd(day(2024, Calendar.JANUARY, 12).getTime()));
        // before the range, the next occurrence is the first one in it
        assertEquals(day(2024, Calendar.JANUARY, 5).getTime(), rule.getEnd(day(2024, Calendar.JANUARY, 4).getTime()));
    }

    @Test
    public void monthlyRuleSkipsMonthsWithoutTheDay() {
        RecurrenceRule rule = new RecurrenceRule.MonthlyRule(day(2024, Calendar.JANUARY, 31), 1);
        Calendar cal = day(2024, Calendar.JANUARY, 31);
        rule.stepForward(cal);
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(31, cal.get(Calendar.DATE));
    }

    @Test
    public void weeklyRuleStepsToTheChosenWeekdays() {
        WeekBitSet days = new WeekBitSet();
        days.reset(Calendar.MONDAY);
        days.reset(Calendar.THURSDAY);
        // 2024-01-01 is a Monday
        RecurrenceRule rule = new RecurrenceRule.WeeklyRule(day(2024, Calendar.JANUARY, 1), 1, days);
        Calendar cal = day(2024, Calendar.JANUARY, 1);
        rule.stepForward(cal);
        assertEquals(4, cal.get(Calendar.DATE));
        rule.stepForward(cal);
        assertEquals(8, cal.get(Calendar.DATE));
        rule.stepBack(cal);
        assertEquals(4, cal.get(Calendar.DATE));
    }

    @Test
    public void singleDateRuleHasOneOccurrence() {
        RecurrenceRule rule = new RecurrenceRule.SingleDateRule(day(2024, Calendar.MAY, 1));
        assertNull(rule.getStart(day(2024, Calendar.APRIL, 1).getTime()));
        assertEquals(day(2024, Calendar.MAY, 1).getTime(), rule.getStart(day(2024, Calendar.JUNE, 1).getTime()));
        assertEquals(day(2024, Calendar.MAY, 1).getTime(), rule.getStart(day(2024, Calendar.MAY, 1).getTime()));
        assertNull(rule.getEnd(day(2024, Calendar.JUNE, 1).getTime()));
    }
}
