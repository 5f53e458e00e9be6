/*
 * Declares a named attribute with a string value and an integer id.
 */
package tree;

public interface Attribute {
  public String getName();
  public String getValue();
  public int getId();
}
