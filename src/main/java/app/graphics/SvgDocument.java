package app.graphics;

/**
 * A rendered SVG document; its root element writes the whole document as XML.
 */
public interface SvgDocument {

    SvgDocument.Element getRoot();

    interface Element {
        String toXml();
    }
}
