package svg;

import app.slideshow.model.Response;

/**
 * A rendered piece of a map's SVG; a tag handler's answer to a render request.
 */
public interface SvgDocument extends app.svg.SvgDocument, Response {
}
