/*
 * Declares a node exposing indexed attributes and child nodes, an id, a key and a value.
 */
package tree;

public interface Node {
  public Text getAttributeAt(int level);
  public int getChildCount();
  public Node getChildAt(int level);
  public int getId();
  public String getKey();
  public String getValue();
  public NodeIterator iterator();
}
