package app.simplesteps;

import app.broker.Broker;
import app.broker.BrokerException;
import app.model.LinkedNodeList;
import app.steps.StepList;
import tree.Node;
import tree.Style;

/**
 * The steps an itinerary lists (its link list), in the itinerary's order. Ids that the broker
 * does not hold are left out.
 */
public class SimpleStepList extends LinkedNodeList implements StepList {
    public final String itineraryId;

    public SimpleStepList(String itineraryId, Node ids, Broker broker) {
        this.itineraryId = itineraryId;
        for (int i = 0; ids != null && i < ids.getChildCount(); i++) {
            try {
                addNode(broker.fetch(ids.getAttributeAt(i).getContent()));
            } catch (BrokerException e) {
                // a step that the content does not hold
            }
        }
    }

    @Override
    public Style get(int index) {
        return nodeAt(index);
    }
}
