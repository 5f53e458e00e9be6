package app.defaultlink;

import link.LinkFactory;

/**
 * Links as the map view reads them: an a element whose target is "tt:" and the item id, or
 * "ttroute:" and the id for a route, with the shape number as cam:nb.
 */
public class DefaultLinkFactory implements LinkFactory {

    @Override
    public String wrap(String id, int nb, String svg) {
        return "<a xlink:href='tt:" + id + "' cam:nb='" + nb + "'>" + svg + "</a>";
    }

    @Override
    public String open(String id, String svg) {
        return "<a xlink:href='tt:" + id + "' cam:nb='0'>" + svg;
    }

    @Override
    public String close(String svg) {
        return svg + "</a>";
    }

    @Override
    public String tooltipStart(String id, String svg) {
        return "<a xlink:href='ttroute:" + id + "' cam:nb='0'>" + svg;
    }

    @Override
    public String tooltipEnd(String svg) {
        return svg + "</a>";
    }
}
