/*
 * Declares an element that carries a float value.
 */
package tree;

public interface FloatElement extends Element {
  public float getValue();
}
