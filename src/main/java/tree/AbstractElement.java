/*
 * Supplies the id search shared by tree elements, skipping any element keyed "category" while
 * still searching beneath it.
 */
package tree;

public abstract class AbstractElement implements Element {
  /**
   * Tests itself, then its children. With deep true it dives into each child's subtree before the
   * next sibling; with deep false it still covers the subtree but checks each level of children
   * before descending.
   */
  public Element findDescendant(int idKey, boolean deep) {
    if ((getId() == idKey) && (!"category".equals(getKey()))) {
      return this;
    }

    int count = getChildCount();
    int i;

    for (i = 0; i < count; i++) {
      Element element = getChild(i);

      if ((element.getId() == idKey) && (!"category".equals(element.getKey()))) {
        return element;
      }

      if (deep) {
        element = element.findDescendant(idKey, true);

        if (element != null) {
          return element;
        }
      }
    }

    if (!deep) {
      for (i = 0; i < count; i++) {
        Element element = getChild(i).findDescendant(idKey, false);

        if (element != null) {
          return element;
        }
      }
    }

    return null;
  }
}
