package link;

/**
 * Makes the parts of a map's SVG that the map view opens a tooltip for: a tap on them names the
 * item, and the view then asks tt.txt for its text.
 */
public interface LinkFactory {

    /** The SVG of an item's shape number nb, as one link. */
    String wrap(String id, int nb, String svg);

    /** The opening tag of a group that links to the item. */
    String open(String id, String svg);

    /** The closing tag of a group opened by open. */
    String close(String svg);

    /** The opening tag of a route's group. */
    String tooltipStart(String id, String svg);

    /** The closing tag of a group opened by tooltipStart. */
    String tooltipEnd(String svg);
}
