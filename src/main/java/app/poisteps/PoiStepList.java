package app.poisteps;

import app.broker.Broker;
import app.init.GkdServiceProvider;
import app.simplesteps.SimpleStepList;
import app.steps.StepList;
import geometry.BoundingBox;
import tree.Node;
import tree.Style;

/**
 * The steps of an itinerary with their distance to the user (DistanceItem), found by the gkd
 * provider within the range: in the itinerary's order, or nearest first. The steps without a
 * distance (not located) are kept or left out; with an area, only the steps inside it are kept.
 */
public class PoiStepList implements StepList {
    public final GkdServiceProvider.PointCollection steps;

    public PoiStepList(String itineraryId, Node ids, Broker broker, GkdServiceProvider provider,
            float range, boolean nearestFirst, boolean keepUnlocated, BoundingBox area) {
        SimpleStepList all = new SimpleStepList(itineraryId, ids, broker);
        for (int i = all.size() - 1; area != null && i >= 0; i--) {
            BoundingBox box = all.get(i).getBounds();
            if (box == null || box.getMaxX() < area.getMinX() || box.getMinX() > area.getMaxX()
                    || box.getMaxY() < area.getMinY() || box.getMinY() > area.getMaxY()) {
                all.items.remove(i);
            }
        }
        steps = nearestFirst
                ? provider.findNearest(all, range, -1, !keepUnlocated)
                : provider.findInRangeFiltered(all, range, !keepUnlocated);
    }

    @Override
    public int size() {
        return steps.size();
    }

    @Override
    public Style get(int index) {
        return steps.getShape(index);
    }
}
