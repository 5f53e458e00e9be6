/*
 * Declares a source that takes DateEventSink listeners and reports a duration and a current
 * Recurrence.
 */
package app.schedule;

public interface TimedSource {

  void addListener(DateEventSink l);

  long getDuration();

  Recurrence getCurrentSlot();
}
