package containers;

import app.model.NodeCollection;

/**
 * Holds the items the map shows in its route group.
 */
public interface ContainerHolder {
    NodeCollection getContainer();
}
