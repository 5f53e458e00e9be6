/*
 * Appends HTML for either a keyed entry from a node bucket or a single styled leaf to a shared
 * buffer, given a viewport and an object list.
 */
package app.render;

import app.model.NodeBucket;
import app.slideshow.model.ObjectList;
import view.Viewport;
import tree.Style;

public interface Renderer {
    
    public void renderEntry(int id, NodeBucket bucket, StringBuffer html, Viewport viewport, ObjectList list);
    
    public void renderLeaf(Style style, StringBuffer html, Viewport viewport, ObjectList list);

}
