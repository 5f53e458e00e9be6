package query;

import app.broker.Broker;
import app.broker.BrokerException;

import java.util.ArrayList;
import java.util.List;

import tree.Node;
import tree.Tree;

/**
 * The items that a link list of an item names, looked up in the broker in the list's order. Ids the
 * broker does not hold, and items the filter refuses, are left out.
 */
public class ListQuery {

    /** Chooses the items a list keeps. */
    public interface Filter {
        boolean accept(Tree tree, Broker broker);
    }

    /** The id of the item whose list this is. */
    public final String from;
    public final List<Tree> items = new ArrayList<Tree>();

    public ListQuery(String from, Node ids, Broker broker) {
        this(from, ids, broker, null);
    }

    /** The list of an item. */
    public ListQuery(Tree from, Node ids, Broker broker) {
        this(from.getId(), ids, broker, null);
    }

    /** A list of given items, under a key of its own. */
    public ListQuery(String from, List<Tree> items) {
        this.from = from;
        this.items.addAll(items);
    }

    public ListQuery(String from, Node ids, Broker broker, Filter filter) {
        this.from = from;
        for (int i = 0; ids != null && i < ids.getChildCount(); i++) {
            try {
                Tree tree = broker.lookup(ids.getAttributeAt(i).getContent());
                if (tree != null && (filter == null || filter.accept(tree, broker))) {
                    items.add(tree);
                }
            } catch (BrokerException e) {
                // an id that the content does not hold
            }
        }
    }

    public int size() {
        return items.size();
    }

    public Tree get(int index) {
        return items.get(index);
    }

    public String getFrom() {
        return from;
    }

    /** The list's key (scroll position, stored order): the id of the item whose list it is. */
    public String getKey() {
        return from;
    }

    public String getQueryId() {
        return from;
    }
}
