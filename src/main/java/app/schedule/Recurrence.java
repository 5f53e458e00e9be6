package app.schedule;

import java.util.Date;

/**
 * The bounds of a recurring period: its first and last allowed dates, null when open on that side.
 */
public interface Recurrence {

  Date getStartDate();

  Date getEndDate();

  default Date getStart() {
    return getStartDate();
  }
}
