package app.push2;

import java.util.Date;

/**
 * A set of factories to return instances of {@link DateSpanCheck}.
 */
public interface DateRangeFactory {

    public DateSpanCheck startRange(Date date);

    public DateSpanCheck endRange(Date date);
}
