/*
 * Walks a node's attributes by index and yields each one's content.
 */
package tree;

import java.util.Iterator;

public class NodeIterator implements Iterator {
  public Node nodes;
  public int index;

  public NodeIterator(Node node) {
    this.nodes = node;
    // Starts at -1 so the first next pre-increments to index 0.
    index = -1;
  }

  public boolean hasNext() {
    // Bounded by the child count; next returns null past the end rather than throwing, and remove
    // does nothing.
    return index < (nodes.getChildCount() - 1);
  }

  public Object next() {
    if (!hasNext()) {
      return null;
    }

    Text attribute = nodes.getAttributeAt(++index);

    return attribute.getContent();
  }

  public void remove() {}
}
