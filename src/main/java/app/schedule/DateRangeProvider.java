/*
 * Declares read access to a from date and a to date.
 */
package app.schedule;

import java.util.Date;

public interface DateRangeProvider {

  Date getFrom();

  Date getTo();

}
