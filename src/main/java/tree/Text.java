/*
 * Declares a piece of text whose value defaults to its content.
 */
package tree;

public interface Text {
  public String getContent();
  public default String getValue() {
    return getContent();
  }
}
