/*
 * Appends the HTML for one tree row, at a given level, to a shared buffer.
 */
package app.render;

import app.slideshow.model.ObjectList;
import view.Viewport;
import tree.Tree;

public interface RowRenderer {
	
	public void renderRow(Tree tree, int level, StringBuffer html, Viewport viewport, ObjectList list);
	
}
