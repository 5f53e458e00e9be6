/*
 * Rebuilds two slots of a tile layout's layer array around one selected node. It looks the node up
 * by id in the selection's data source and, when before is true, fills slot 5 with a named layer
 * for it. It then queries the data source through the matcher, or a match-all matcher, and gathers
 * every other returned feature into a headers layer for slot 6. The layout is cleared and given
 * the array back. createLayer and createGroup are overridable hooks that decide which layer
 * objects fill the slots.
 */
package app.slideshow.export;

import app.broker.BrokerException;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import layer.HeadersLayer;
import layer.Layer;
import layer.NamedLayer;
import app.tiles.TileLayout;
import app.model.LinkedNodeList;
import app.model.NodeCollection;
import app.model.NodeIterator;
import app.poi.PoiController;
import app.portal.PortalContext;
import tree.Style;
import tree.Tree;

public class TimelineExporter {
    public static void export(
            PortalContext portal,
            TileLayout project,
            String id,
            PoiController selection,
            boolean before,
            IndexFilter.IndexMatcher world2World
    ) {
        new TimelineExporter().apply(portal, project, id, selection, before, world2World);
    }

    public NamedLayer createLayer(String id, PortalContext portal) {
        return new NamedLayer(id);
    }

    public HeadersLayer createGroup(LinkedNodeList groupfeatures, PortalContext portal) {
        return new HeadersLayer(groupfeatures);
    }

    public void apply(
            PortalContext portal,
            TileLayout project,
            String id,
            PoiController selection,
            boolean before,
            IndexFilter.IndexMatcher world2World
    ) {
        try {
            Tree node = selection.getDataSource().findById(id);
            // An unknown id changes nothing, so the layout keeps its current layers.
            if (node != null) {
                Layer[] layers = project.getLayout().getLayers();
                // Slot 5 is only rewritten when before is true; otherwise it keeps whatever the
                // layout already held. It is set to null when there is no matcher or the node's
                // level does not match.
                if (before) {
                    if (world2World != null && world2World.matches(node.getLevel())) {
                        layers[5] = this.createLayer(id, portal);
                    } else {
                        layers[5] = null;
                    }
                }

                QueryPlan plan = selection.getDataSource().getRegistry().createPlan();
                // A null matcher falls back to ALL_MATCHER, so the query still runs over every
                // node.
                plan.getRoot().applyFilter(world2World == null ? IndexFilter.ALL_MATCHER : world2World, true);
                NodeCollection collection = selection.getDataSource().query(plan);
                if (collection != null) {
                    LinkedNodeList groupfeatures = new LinkedNodeList();

                    for (NodeIterator iterator = collection.iterator(); iterator.hasNext(); ) {
                        Style feature = iterator.nextNode();
                        // Calling equals on id rather than on the feature's id leaves out the
                        // selected node itself and copes with features whose id is null.
                        if (!id.equals(feature.getId())) {
                            groupfeatures.addNode(feature);
                        }
                    }

                    // Slot 6 is always replaced, with a possibly empty group or with null.
                    layers[6] = this.createGroup(groupfeatures, portal);
                } else {
                    layers[6] = null;
                }

                // setLayers receives the array read above, changed only in slots 5 and 6.
                project.getLayout().clear();
                project.getLayout().setLayers(layers);
            }
        } catch (BrokerException e) {
            // A BrokerException from lookup or query is printed, and the layout is not cleared or
            // reset.
            e.printStackTrace();
        }
    }
}
