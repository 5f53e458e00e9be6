/*
 * Declares increment, decrement and reset operations on a counter, each taking an int.
 */
package app.schedule;

public interface CounterControl {

  int increment(int n);

  int decrement(int n);

  void reset(int n);
}
