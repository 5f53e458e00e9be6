/*
 * Selects a renderer for a prototype tree row, a layout id or a leaf style.
 */
package app.render;

import tree.Style;
import tree.Tree;

public interface RendererFactory {
    
    public RowRenderer rowRendererFor(Tree proto);
    
    public Renderer entryRendererFor(int layoutId);
    
    public Renderer leafRendererFor(Style style);

}
