/*
 * Declares an element that carries a java.util.Date value.
 */
package tree;

import java.util.Date;

public interface DateElement extends Element {
  public Date getDate();
}
