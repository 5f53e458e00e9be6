package app.render;

/**
 * SVG text rendered into a buffer.
 */
public class SvgResult {

    public StringBuffer svg;

    public SvgResult(StringBuffer svg) {
        this.svg = svg;
    }

    public String getSvg() {
        return svg.toString();
    }
}
