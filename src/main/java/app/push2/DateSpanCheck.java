/*
 * Declares a date span with a start and an end, checked for containment or overlap against other
 * spans or a pair of long values.
 */
package app.push2;

import java.util.Date;

public interface DateSpanCheck {

    public boolean contains(DateSpanCheck span);
    public boolean overlaps(long i, long l);
    public boolean intersects(DateSpanCheck span);

    public Date getStart();
    public Date getEnd();
}
