package app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.push2.DateSpanCheck;
import finder.CompositeRangeFinder;
import finder.RecurrenceRangeFinder;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

/** Push periods as the items write them, and the windows that the temporal trigger looks up. */
public class RecurrencePeriodTest {

    static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    /** Whether the period that started last before the moment still runs then. */
    static boolean inPeriod(CompositeRangeFinder periods, Date moment) {
        DateSpanCheck span = periods.startRange(moment);
        return span != null && span.overlaps(moment.getTime(), 10000L);
    }

    static CompositeRangeFinder periods(String... specs) {
        RecurrenceRule[] rules = new RecurrenceRule[specs.length];
        for (int i = 0; i < specs.length; i++) rules[i] = RecurrenceRule.parse(specs[i]);
        return new CompositeRangeFinder(Arrays.asList(rules));
    }

    @Test
    public void aWeeklyPeriodRunsOnItsDaysForItsDurationWithinItsBounds() {
        // Mondays and Wednesdays, 10:00 to 12:00, in January and February 2024
        CompositeRangeFinder weekly = periods("[2024-01-01T10:00][PT02:00][RP1W_2,4][2024-01-01T00:00:00/2024-03-01T00:00:00]");
        assertTrue(inPeriod(weekly, at(2024, 1, 10, 11, 0)));
        assertFalse(inPeriod(weekly, at(2024, 1, 10, 12, 30)));
        assertFalse(inPeriod(weekly, at(2024, 1, 11, 11, 0)));
        // the next start, from a Thursday, is the Monday after
        assertEquals(at(2024, 1, 15, 10, 0), weekly.endRange(at(2024, 1, 11, 11, 0)).getStart());
        assertFalse(inPeriod(weekly, at(2024, 3, 4, 11, 0)));
        assertNull(weekly.endRange(at(2024, 3, 4, 11, 0)));
    }

    @Test
    public void monthlyYearlyAndSinglePeriods() {
        // the second Tuesday of each month
        CompositeRangeFinder monthly = periods("[2024-01-09T10:00][PT01:00][RP1M_2|3][/]");
        assertEquals(at(2024, 2, 13, 10, 0), monthly.endRange(at(2024, 1, 20, 0, 0)).getStart());
        // July 14th every year
        CompositeRangeFinder yearly = periods("[2020-07-14T21:00][PT02:00][RP1Y_14|7][/]");
        assertTrue(inPeriod(yearly, at(2025, 7, 14, 22, 0)));
        assertEquals(at(2026, 7, 14, 21, 0), yearly.endRange(at(2025, 8, 1, 0, 0)).getStart());
        CompositeRangeFinder once = periods("[2024-05-01T09:30][PT01:00][once][/]");
        assertTrue(inPeriod(once, at(2024, 5, 1, 10, 0)));
        assertNull(once.startRange(at(2024, 4, 30, 10, 0)));
    }

    @Test
    public void ofSeveralPeriodsTheLastStartedAndTheNextToStartCount() {
        CompositeRangeFinder days = periods("[2024-01-01T08:00][PT02:00][RP1D][/]", "[2024-01-01T14:00][PT02:00][RP1D][/]");
        assertTrue(inPeriod(days, at(2024, 6, 3, 9, 0)));
        assertTrue(inPeriod(days, at(2024, 6, 3, 15, 0)));
        assertFalse(inPeriod(days, at(2024, 6, 3, 12, 0)));
        assertEquals(at(2024, 6, 3, 14, 0), days.endRange(at(2024, 6, 3, 12, 0)).getStart());
        assertEquals(at(2024, 6, 4, 8, 0), days.endRange(at(2024, 6, 3, 17, 0)).getStart());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aStartWithoutTimeIsRefused() {
        RecurrenceRule.parse("[2024-01-01][PT01:00][RP1D][/]");
    }

    @Test
    public void aSpecWithoutItsFourPartsIsNoPeriod() {
        assertNull(RecurrenceRule.parse("[2024-01-01T10:00][PT01:00][RP1D]"));
    }
}
