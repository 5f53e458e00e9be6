package rendering;

import svg.LayerNode;
import svg.SvgDocument;
import view.Viewport;

/**
 * SVG text rendered for a request. As a document, its root is the svg element that holds it.
 */
public class RenderedGroup implements SvgDocument, SvgDocument.Element {

    public LayerNode request;
    public Viewport viewport;
    public StringBuffer content;

    public RenderedGroup(LayerNode request, Viewport viewport, StringBuffer content) {
        this.request = request;
        this.viewport = viewport;
        this.content = content;
    }

    /**
     * Joins the groups in order, skipping null ones. A grouped result is wrapped in a g element,
     * with the label as its id when there is one.
     */
    public static RenderedGroup of(RenderedGroup[] groups, LayerNode request, Viewport viewport, String label,
            boolean grouped) {
        StringBuffer buffer = new StringBuffer();
        if (grouped) {
            buffer.append(label == null ? "<g>" : "<g id='" + label + "'>");
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != null) {
                buffer.append(groups[i].content);
            }
        }
        if (grouped) {
            buffer.append("</g>");
        }
        return new RenderedGroup(request, viewport, buffer);
    }

    @Override
    public Element getRoot() {
        return this;
    }

    @Override
    public String toXml() {
        return "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'"
                + " xmlns:cam='urn:cam'>" + content + "</svg>";
    }
}
