package app.svg;

/**
 * A rendered map document.
 */
public interface SvgDocument extends app.graphics.SvgDocument {
}
