/*
 * Hit-tests a tree through a layout: the layout maps a point to a mapping, and the mapping's id is
 * looked up in the tree.
 */
package tree;

import app.layout.Layout;
import app.layout.Mapping;

public class ElementLookup {
  /**
   * Returns null when no mapping covers the point or the tree has no element with that id.
   */
  public static Element findElementAt(Tree tree, Layout layout, int x, int y) {
    Element element = null;
    Mapping mapping = layout.findMapping(x, y);

    if (mapping != null) {
      element = tree.getElement(mapping.getId());
    }

    return element;
  }

  /**
   * Same lookup, but returns the element's text, or null when either step finds nothing.
   */
  public static String findElementKeyAt(Tree tree, Layout layout, int x, int y) {
    String key = null;
    Mapping mapping = layout.findMapping(x, y);

    if (mapping != null) {
      Element element = tree.getElement(mapping.getId());

      if (element != null) {
        key = element.getText();
      }
    }

    return key;
  }
}
