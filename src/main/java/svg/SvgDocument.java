package svg;

import app.slideshow.model.Response;

/**
 * A rendered piece of a map's SVG, a tag handler's answer to a render request; its root element
 * writes the whole document as XML.
 */
public interface SvgDocument extends Response {

    SvgDocument.Element getRoot();

    interface Element {
        String toXml();
    }
}
