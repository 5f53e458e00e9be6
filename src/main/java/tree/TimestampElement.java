/*
 * Declares an element that carries a timestamp as a java.util.Date.
 */
package tree;

import java.util.Date;

public interface TimestampElement extends Element {
  public Date getDate();
}
