/*
 * Wraps a Date in a new GregorianCalendar, using the default time zone and locale, set to that
 * instant.
 */
package datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts a java.util.Date to a java.util.Calendar.
 */

public class DateConverter  
{  
  static public Calendar toCalendar(Date date) {
    Calendar gc = new GregorianCalendar();
    gc.setTime(date);
    return gc;

  }
}
