/*
 * Renders a layer request by giving each layer to the first child tag handler that accepts it and
 * collecting the results into one RenderedGroup. An optional header tag can go before them and a
 * fixed stop tag after them. Children are tried in the order addChild added them, and render reads
 * the header, footer and styleOverride fields on every call.
 */
package app.markup;

import app.slideshow.model.ObjectList;
import layer.Layer;
import rendering.RenderedGroup;
import svg.AbstractTagHandler;
import svg.LayerNode;
import svg.SvgDocument;
import svg.TagHandler;
import view.Viewport;
import svg.ViewportTransform;

import java.util.List;
import java.util.Vector;

/**
 * The svg group tag.
 */
public class ContainerGroup extends AbstractTagHandler {

    /**
     * Markup placed in the first slot when hasHeader is true.
     */
    public StringBuffer headerTag;

    public static StringBuffer STOP_TAG=new StringBuffer("<g id='stop' display='inline'/>");

    public String label;

    public Vector children=new Vector();

    public boolean hasHeader=false;

    public boolean grouped;

    public boolean hasFooter;

    public ViewportTransform styleOverride=null;

    public ContainerGroup(boolean grouped,String label,boolean hasFooter) {
        super(null);
        this.label=label;
        this.grouped=grouped;
        this.hasFooter=hasFooter;
    }

    public SvgDocument render(LayerNode request,Viewport viewport,ObjectList trace) {
        // The override replaces the viewport before any child runs, so children, header and footer
        // all see the transformed one.
        if(styleOverride!=null){
            viewport=styleOverride.apply(viewport);
        }
        Layer[] elements = request.layers();
        int offset=0;
        int n=elements.length;
        // There is one slot per layer, one more in front for a header and one at the end for a
        // footer; with 3 layers and both set, n is 5, layers fill slots 1 to 3, the header slot 0
        // and the footer slot 4.
        if(hasHeader){
            offset=1;
            n++;
        }
        if(hasFooter){
            n++;
        }
        RenderedGroup[] groups=new RenderedGroup[n];

        for (int i = 0; i < elements.length; i++) {
            Layer element=elements[i];
            TagHandler handler=null;
            // A null layer, or one that no child matches, leaves a null slot, so slot positions
            // stay aligned with the input layers.
            if(element!=null && (handler=findChild(element,viewport,trace))!=null){
                RenderedGroup renderedChild=(RenderedGroup)handler.render(new LayerNode(elements[i]),viewport,trace);
                groups[i+offset]=renderedChild;
            }
            else{
                groups[i+offset]=null;
            }
        }
        if(hasHeader){
            groups[0]=new RenderedGroup(request,viewport,headerTag);
        }
        if(hasFooter){
            offset=groups.length-1;
            groups[offset]=new RenderedGroup(request,viewport,STOP_TAG);
        }
        return RenderedGroup.of(groups,request,viewport,label,grouped);
    }

    /**
     * Returns the first child in insertion order whose matches accepts the layer, or null if none
     * does; later children that would also match are not used.
     */
    public final TagHandler findChild(Layer layer,Viewport viewport,ObjectList trace){
        for(int i=0;i<children.size();i++){
            TagHandler handler=(TagHandler)children.get(i);
            if(handler.matches(layer,viewport,trace)){
                return handler;
            }
        }
        return null;
    }

    public List children() {
        return children;
    }

    public void addChild(TagHandler child){
        children.add(child);
    }

}
