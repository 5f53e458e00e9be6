/*
 * Turns marker layers into the opening and closing tags of an SVG g element. Start and end markers
 * carry a group id, which they report as their layer type. matches accepts only these markers, and
 * only those whose id equals this handler's id unless that id is null. For a start marker, render
 * emits an opening tag with that id and any extra attribute; for anything else it emits the shared
 * closing tag.
 */
package app.markup;

import app.slideshow.model.ConfigException;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import layer.Layer;
import request.Request;
import rendering.RenderedGroup;
import svg.LayerNode;
import svg.SvgDocument;
import svg.TagHandler;
import view.Viewport;

/**
 * The svg group tag.
 */
public class GroupTag implements TagHandler {

    public static final StringBuffer CLOSE_TAG=new StringBuffer("</g>");

    public String id=null;

    /**
     * Attribute text appended as written inside the opening tag after the id, preceded by one
     * space; null adds nothing.
     */
    public String extraAttribute=null;

    public static class ElementStartMarker implements Layer{

        public final String id;

        public ElementStartMarker(String id){
            this.id=id;
        }

        public String getLayerType() {
            return id;
        }

    }

    public static class ElementEndMarker implements Layer{

        public final String id;

        public ElementEndMarker(String id){
            this.id=id;
        }

        public String getLayerType() {
            return id;
        }

    }

    public GroupTag(){
    }

    public GroupTag(String id){
        this.id=id;
    }

    /**
     * A Viewport context renders with no trace; an ObjectList context serves as the trace and its
     * first element as the viewport; any other context throws ConfigException.
     */
    public Response handle(Request request, Resolver.Context2 context) throws ConfigException {
        if(context instanceof Viewport){
            return render((LayerNode)request,(Viewport)context,null);
        }
        else if(context instanceof ObjectList){
            ObjectList list=(ObjectList)context;
            return render((LayerNode)request,(Viewport)list.first(),list);

        }
        else{
            throw new ConfigException(4);
        }

    }

    public boolean matches(Layer child,Viewport viewport,ObjectList trace) {
        if(child instanceof ElementStartMarker || child instanceof ElementEndMarker){
            return (id==null || id.equals(child.getLayerType()));
        }
        return false;
    }

    public SvgDocument render(LayerNode request,Viewport viewport,ObjectList trace) {
        // Only the first layer of the request is read, which is the marker that matches accepted.
        Layer element = request.layers()[0];
        if (element instanceof ElementStartMarker) {
            StringBuffer buffer=new StringBuffer();
            buffer.append("<g id=\"");
            buffer.append(element.getLayerType());
            buffer.append("\"");
            if(extraAttribute!=null){
                buffer.append(" ");
                buffer.append(extraAttribute);
            }
            buffer.append(">");
            return new RenderedGroup(request,viewport,buffer);
        }
        else{
            return new RenderedGroup(request,viewport,CLOSE_TAG);
        }
    }


}
