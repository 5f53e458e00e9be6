/*
 * Declares callbacks for a changed date range, calendar field set, add and step operations, ticks,
 * start and end field updates, and an enabled toggle with a long time value.
 */
package app.schedule;

import java.util.Calendar;
import java.util.Date;

public interface DateEventSink {

  public void onRangeChanged(java.util.Date from, Date min);

  public void onFieldSet(Calendar c, int field);

  public void onFieldAdd(Calendar c, int field);

  public void onFieldStep(Calendar c, int field, CounterControl numberField);

  public void onTick(Calendar currentResolution);

  public void onEndField(Calendar endResolution, int currentField);

  public void onStartField(Calendar startResolution, int currentField);

  public void onToggle(boolean enabled, long timeMsecs);

}
