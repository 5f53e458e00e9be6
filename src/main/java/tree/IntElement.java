/*
 * Declares an element that carries an int value.
 */
package tree;

public interface IntElement extends Element {
  public int getValue();
}
