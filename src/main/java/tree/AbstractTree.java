/*
 * Gives trees an id lookup built on the elements' findDescendant search.
 */
package tree;

public abstract class AbstractTree implements Tree {
  public Element getElement(int idKey) {
    return findElement(idKey, true);
  }

  /**
   * With deep false the direct children are checked first; the second loop then searches each
   * child's subtree, which also rechecks the child itself.
   */
  public Element findElement(int idKey, boolean deep) {
    int count = getChildCount();
    int i;

    if (!deep) {
      for (i = 0; i < count; i++) {
        Element element = getChild(i);

        if ((element.getId() == idKey) && (!"category".equals(element.getKey()))) {
          return element;
        }
      }
    }

    for (i = 0; i < count; i++) {
      Element element = getChild(i).findDescendant(idKey, deep);

      if (element != null) {
        return element;
      }
    }

    return null;
  }
}
