/*
 * Declares a tree element with indexed children, text, id, key and descendant search.
 */
package tree;

public interface Element {
  public int getChildCount();
  public Element getChild(int id);
  public String getText();
  public Element findDescendant(int idKey, boolean recursive);
  public int getId();
  public String getKey();
}
