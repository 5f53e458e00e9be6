/*
 * Declares an element that carries a boolean value.
 */
package tree;

public interface BooleanElement extends Element {
  public boolean getValue();
}
