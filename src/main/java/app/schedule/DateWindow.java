/*
 * Declares setting a start and end date range and reading its bounds.
 */
package app.schedule;

import java.util.Date;

public interface DateWindow {


  void setRange(Date dtStart, Date dtEnd);

  Date getStart(Date dtStart);

  Date getEnd(Date dtEnd);
}
