package app.model;

/**
 * Base of the node lists.
 */
public abstract class NodeBase implements NodeCollection {
}
